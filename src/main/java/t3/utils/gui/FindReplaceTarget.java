package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * A view that a {@link FindReplaceBar} searches.
 */
public interface FindReplaceTarget {

    void configureFind(boolean enableResultsNavigation, boolean enableFindAndReplace);

    /**
     * Selects what matches and returns the number of matches.
     */
    int find(String contentToMatch, boolean includeNames, boolean caseSensitive);

    void refreshFindResults();

    boolean moveToMatch(int direction);

    void clearFindSelection();

    boolean highlightMatches();

    void clearMatches();

    void validateMatches();

    boolean isFindEnabled();

    String getFindScope();

    void fillOptionsMenu(Menu parentMenu);

    int getItemCount();

    void resolveMatches(boolean validateNotRemove);

    boolean isReplaceEnabled();
}
