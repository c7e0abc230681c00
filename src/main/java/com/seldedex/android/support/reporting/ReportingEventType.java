/*
 * Analytics.trackEvent sends each constant's name as the event text, so renaming a constant
 * changes what is sent.
 */
package com.seldedex.android.support.reporting;

public enum ReportingEventType {
    ApplicationUpdateStep,
    ApplicationSession,
    Heartbeat,
    DefaultSearchUpdate,
    DefaultApplicationUpdate,
    TransactionTiming
}
