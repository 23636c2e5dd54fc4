/*
 * Declares the setup steps a player screen implements, from activity initialisation to scene
 * positioning.
 */
package pribevan.interfaces;

public interface BasePlayerPage {
    public void initActitvity(boolean guideViewShow);
    public void initLayout();
    public void initPanel();
    public void initCoverflowAndLyric();
    public void initScene(long position,boolean checkIfNeed);
}
