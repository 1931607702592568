package t3.utils.state;

/**
 * The saved state of a tab of the main window.
 */
public class TabState extends State {
}
