package at.rendatia.procondroid;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

/******
 * looks up the usage stats service (API 22 and up)
 */
public class tellAppStandbyBucket {

    tellAppStandbyBucket(Context context) {
        // Context.USAGE_STATS_SERVICE exists only from API 22, so older devices skip the lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
    }
}
