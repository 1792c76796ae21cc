/*
 * Lays out and draws a ProgressLayout at 50 by 20 pixels with real native graphics, so a narrow
 * layout has to draw without throwing. It then sets an animator listener before start and runs the
 * main looper for 4 seconds of virtual time. The test expects the listener to hear the end and the
 * layout to report that it is finished.
 */
package com.sydeto.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressLayoutTest {

    @Test
    public void aNarrowLayoutDrawsAndAListenerSetBeforeStartHearsTheEnd() {
        ProgressLayout layout = new ProgressLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()), 50, 20);
        layout.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 50, 20);
        layout.draw(new Canvas(Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888)));

        // A one-element array lets the anonymous listener set a flag that the test can read
        // afterwards.
        final boolean[] ended = {false};
        layout.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        layout.start();
        // Four seconds of virtual time is taken to cover the whole animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ended[0] && layout.isFinish());
    }
}
