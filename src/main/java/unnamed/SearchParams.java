package unnamed;

import java.util.ArrayList;

/**
 * Builds a SQL selection with "?" placeholders and its argument list, so values never go into the
 * SQL text. append adds text as it is (for parentheses and OR groups); appendAnd adds a condition
 * (or the opening of a group), joined to what is already there with AND.
 */
public class SearchParams {
    public StringBuilder selection = new StringBuilder();
    public ArrayList<String> args = new ArrayList<String>();

    public SearchParams append(String text) {
        selection.append(text);
        return this;
    }

    public SearchParams appendAnd(String condition) {
        if (condition == null || condition.length() == 0) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append(condition);
        return this;
    }

    public SearchParams addArg(String arg) {
        args.add(arg);
        return this;
    }

    /** Replaces the selection text; the arguments stay. */
    public void setSelection(String text) {
        selection.setLength(0);
        if (text != null) {
            selection.append(text);
        }
    }

    /** ANDs the other builder's selection to this one and takes over its arguments. */
    public SearchParams merge(SearchParams other) {
        if (other == null) {
            return this;
        }
        if (other.getSelection() != null) {
            appendAnd("(" + other.getSelection() + ")");
        }
        args.addAll(other.args);
        return this;
    }

    /** Null when empty, as ContentResolver.query expects for "no selection". */
    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
