package app.tasks.ui;

import t3.utils.state.State;

/**
 * The Tasks tab's saved state: the base state and the sort column and direction.
 */
public class ViewState extends State {
}
