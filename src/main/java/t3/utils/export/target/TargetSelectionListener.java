package t3.utils.export.target;

/**
 * Told when the target of a ServerTargetSelector is cleared and when a database is chosen.
 */
public interface TargetSelectionListener {

    void onTargetReset();

    void onTargetSelected();
}
