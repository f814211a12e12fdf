// Stand-in for MagicIndicator: a tab title told whether its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    /**
     * Lacks the library's onEnter and onLeave.
     */
    void onSelected(int index, int totalCount);
    void onDeselected(int index, int totalCount);
}
