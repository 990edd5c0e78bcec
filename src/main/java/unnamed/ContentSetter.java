/*
 * Applies a stored ContentRequest to a target: accept casts its argument to ContentTarget,
 * throwing ClassCastException otherwise, and passes the request's content and extras to
 * setContent.
 */
package unnamed;

public final class ContentSetter implements ResultConsumer {
    public final ContentRequest holder;

    public ContentSetter(ContentRequest holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object obj) {
        ContentTarget target = (ContentTarget) obj;
        int mode = ContentDefaults.mode;
        ContentRequest holder = this.holder;
        target.setContent(holder.content, holder.extras);
    }
}
