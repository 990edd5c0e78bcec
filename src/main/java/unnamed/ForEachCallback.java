/*
 * Callback that casts its argument to a MenuVisitor and visits the held menu's category with the
 * stored state, passing 0.
 */
package unnamed;

public final class ForEachCallback implements ObjectCallback {
    public final MenuModel menu;
    public final ItemState state;

    public ForEachCallback(final MenuModel menu_, final ItemState state_) {
        this.menu = menu_;
        this.state = state_;
    }

    @Override
    public final void invoke(final Object menuVisitor) {
        MenuCategory category = menu.category;
        ((MenuVisitor) menuVisitor).visit(0, category, this.state);
    }
}
