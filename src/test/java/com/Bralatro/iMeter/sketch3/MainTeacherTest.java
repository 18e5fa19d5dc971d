/*
 * Checks the tutorial screen as a user reaches it. start() walks from the services screen's
 * tutorial entry to a built MainTeacher, and each test then drives that instance. The swipe test
 * calls swipeLeft() once per page and checks the page index and every dot's background before each
 * swipe. Five pages therefore take five swipes, and the fifth swipe goes past the last page, which
 * must finish the activity.
 */
package com.Bralatro.iMeter.sketch3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LandaRex.McRoom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 14: the tutorial, reached from the services screen: its pages, their dots, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainTeacherTest {

    /** The tutorial as a user reaches it: the main menu's services, then its Tutorial line. */
    private MainTeacher start() {
        // Reuses the services-screen helper, so the tutorial is opened with the intent the
        // services screen really fires rather than a hand-built one.
        ServiceMainActivity services = ServiceMainActivityTest.open();
        services.findViewById(R.id.service_teacher).performClick();
        Intent intent = shadowOf(services).getNextStartedActivity();
        assertEquals(MainTeacher.class.getName(), intent.getComponent().getClassName());
        MainTeacher teacher = Robolectric.buildActivity(MainTeacher.class, intent).setup().get();
        // Idling the main looper runs posted layout and page setup before the test reads the
        // pager.
        shadowOf(Looper.getMainLooper()).idle();
        return teacher;
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        // Every event shares the down time t, and event times step by 10 ms, so the pager sees one
        // steady gesture with a measurable speed.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8% of the width each carry the finger from 90% to 10% of the width, a drag
        // of 80% of the pager.
        for (int i = 1; i <= 10; i++) {
            x -= pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at t + 110, 10 ms after the last move at t + 100.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        // 700 ms of idle lets the settle animation end, so getCurrentItem already reports the new
        // page when the loop checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void swipingThroughThePagesMovesTheDotAndPastTheLastCloses() {
        MainTeacher teacher = start();
        ViewPager pager = teacher.findViewById(R.id.guidePages);
        ViewGroup dots = teacher.findViewById(R.id.viewGroup);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // The first page must already hold a loaded picture.
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());

        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 5; i++) {
                // Exactly one dot uses page_now, the one whose index equals the current page;
                // every other dot uses page.
                int dot = i == page ? R.drawable.page_now : R.drawable.page;
                assertEquals(dot, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
            }
            assertFalse(teacher.isFinishing());
            swipeLeft(pager);
        }
        // Swiping past the last page finishes the tutorial with result code 1.
        assertTrue(teacher.isFinishing());
        assertEquals(1, shadowOf(teacher).getResultCode());
    }

    @Test
    public void backCloses() {
        MainTeacher teacher = start();
        // Back closes the tutorial at any page, here on the first.
        teacher.findViewById(R.id.backId).performClick();
        assertTrue(teacher.isFinishing());
    }
}
