// Stand-in for MagicIndicator: an indicator fed the page callbacks and the title views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.List;

public interface IPagerIndicator extends IPagerNavigator {
    /**
     * Takes title views, not the library's PositionData list.
     */
    void onPositionDataProvide(List<View> titles);
}
