// Stand-in for the BadgeView library (q.rorbin.badgeview), which no registry here serves: only the
// members this project calls.
package q.rorbin.badgeview;

import android.view.View;

/**
 * A number badge drawn over a target view. Sizes passed with isDpValue true are in dp (sp for text),
 * otherwise in px.
 */
public interface Badge {

    /**
     * 0 hides the badge, a negative number shows a plain dot, above 99 shows "99+".
     */
    Badge setBadgeNumber(int badgeNumber);

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /**
     * A Gravity combination of TOP/BOTTOM/CENTER_VERTICAL and START/END/LEFT/RIGHT/CENTER_HORIZONTAL.
     */
    Badge setBadgeGravity(int gravity);

    /**
     * The distance kept from the target's edges on both axes.
     */
    Badge setGravityOffset(float offset, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    /**
     * A border of this colour and width around the badge.
     */
    Badge stroke(int color, float width, boolean isDpValue);

    Badge bindTarget(View view);
}
