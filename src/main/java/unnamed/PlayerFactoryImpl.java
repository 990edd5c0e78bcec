/*
 * Builds a PlayerImpl by passing the argument bundle's context, source, options and listener
 * fields through.
 */
package unnamed;

/**
 * Factory creating {@link PlayerImpl} instances.
 */
public final class PlayerFactoryImpl implements Player.Factory {

    @Override
    public Player create(Player.Arguments arguments) {
        return new PlayerImpl(arguments.context, arguments.source, arguments.options, arguments.listener);
    }

}
