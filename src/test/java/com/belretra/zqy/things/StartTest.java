/*
 * Checks the app's start-up route. startFromSplash starts the splash screen and runs the main
 * looper so its delayed hand-off fires. It then starts whatever screen the splash launched and
 * prints that screen's visible texts. The test calls it twice in one run, so the splash must
 * choose the guide the first time and the main screen the second time.
 */
package com.belretra.zqy.things;

import static com.belretra.zqy.things.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretra.zqy.things.fragment.HomeFragment;
import com.belretra.zqy.things.ui.GuidePageActivity;
import com.belretra.zqy.things.ui.HomePageActivity;
import com.belretra.zqy.things.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: splash, then the guide on the first start and the main screen after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the splash and returns the screen it goes on to, as Android would start it. */
    static Activity startFromSplash() {
        Activity splash = start(HomePageActivity.class);
        // The splash hand-off must happen within these three seconds of looper time. Otherwise no
        // started intent is recorded, and start(next) below has nothing to start.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must finish itself when it hands off, or it would stay on the back stack
        // under the next screen.
        assertTrue(splash.isFinishing());
        Activity screen = start(next);
        // Gives the new screen a second of looper time to fill in its views before they are
        // printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
        printTexts(screen.getWindow().getDecorView(), "");
        return screen;
    }

    /**
     * Walks the view tree depth first and prints the text of each TextView, including buttons and
     * edit fields, indented one space per level below the root.
     */
    private static void printTexts(View view, String indent) {
        // The return comes before the child loop, so a container that is not VISIBLE hides every
        // text beneath it, even texts in children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + " ");
        }
    }

    @Test
    public void firstStartShowsGuideThenMainWithHomePage() {
        Activity guide = startFromSplash();
        assertEquals(GuidePageActivity.class, guide.getClass());

        Activity main = startFromSplash();
        assertEquals(MainActivity.class, main.getClass());
        // A MainActivity alone is not enough: the home page fragment must also have been added
        // under HomeFragment.TAG.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG) != null);
    }
}
