/*
 * Reports screen orientation from the default display's shape: portrait when it is narrower than
 * it is tall, otherwise landscape, so a square display counts as landscape.
 */
package com.hg.SpeechTimer;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;

public class Utilities {
        public static int getScrOrientation(Activity activity)
        {
                int orientation;
                Display disp = activity.getWindowManager().getDefaultDisplay();
                if (disp.getWidth() < disp.getHeight())
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                  else
                        orientation = Configuration.ORIENTATION_LANDSCAPE;

                return orientation;
        }
};
