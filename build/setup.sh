#!/usr/bin/env bash
# Installs Debian's aapt and framework-res.apk where missing (the resource linking needs them).
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
