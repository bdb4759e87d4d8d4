/*
 * Empty base type for every entry that HistoryManager keeps on its undo and redo stacks.
 */
package prilaren.com.pack.activity.retouch.history;

public abstract class Action {
}
