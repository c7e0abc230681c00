package com.seldedex.mobile.browser.savedpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldedex.mobile.browser.DataTestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class SavedPagesRepositoryTest {

    @Test
    public void pagesAreListedNewestFirstMarkedReadAndDeleted() throws Exception {
        DataTestState.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        SavedPagesRepository repository = SavedPagesRepository.getInstance(context);
        File oldFile = new File(context.getFilesDir(), "old.mht");
        oldFile.createNewFile();
        assertTrue(Observable.create(new SavePageTask(repository, oldFile.getPath(), "http://www.old.example/a", "Old", null))
                .toBlocking().single());
        Thread.sleep(5);
        Observable.create(new SavePageTask(repository, "new.mht", "http://new.example/", "New", null)).toBlocking().single();

        List<SavedPage> pages = Observable.create(new LoadAllPagesOnSubscribe(repository)).toBlocking().single();
        assertEquals("New", pages.get(0).title);
        assertEquals("old.example", pages.get(1).domain);
        assertEquals(SavedPage.STATE_UNREAD, pages.get(1).state);

        TestSubscriber<List<SavedPage>> changes = new TestSubscriber<>();
        repository.pagesSubject.subscribe(changes);
        repository.updateState(pages.get(1).id, SavedPage.STATE_READ).await();
        assertEquals(SavedPage.STATE_READ, changes.getOnNextEvents().get(0).get(1).state);

        Completable.create(new DeleteReadOnSubscribe(repository)).await();
        pages = Observable.create(new LoadAllPagesOnSubscribe(repository)).toBlocking().single();
        assertEquals(1, pages.size());
        assertFalse(oldFile.exists());
    }
}
