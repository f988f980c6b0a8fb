package com.belvato.polyrhythm.Lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Singleton that counts the app's starts and asks once for an in-app review when the count
 * reaches REVIEW_START_COUNT.
 */
public class UserExperienceManager {
    public static final int REVIEW_START_COUNT = 5;

    /**
     * These keys share the package-named file with the other managers' keys, so all names must
     * stay distinct.
     */
    private static final String APP_START_COUNT = "app_start_count";

    private static UserExperienceManager singleton;
    private final SharedPreferences sharedPreferences;
    private Context context;

    public static UserExperienceManager getInstance(Context context) {
        if (singleton == null) {
            singleton = new UserExperienceManager(context);
        }
        // The review flow is launched on the screen that asked last.
        singleton.context = context;
        return singleton;
    }

    private UserExperienceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Counts this start. Returns true, after asking for a review, only on the start that reaches
     * REVIEW_START_COUNT; the count goes on past it, so that is once.
     */
    public boolean requestForReviewIfConditionsAreMet() {
        int startCount = sharedPreferences.getInt(APP_START_COUNT, 0) + 1;
        sharedPreferences.edit().putInt(APP_START_COUNT, startCount).apply();
        if (startCount != REVIEW_START_COUNT) {
            return false;
        }

        final ReviewManager reviewManager = ReviewManagerFactory.create(context);
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                // Without the Play Store the request fails and no review is shown.
                if (task.isSuccessful() && context instanceof Activity) {
                    reviewManager.launchReviewFlow((Activity) context, task.getResult());
                }
            }
        });
        return true;
    }
}
