/*
 * Stand-in for giraffeplayer2's Option (the player library is not served by any registry): one
 * ijkplayer option, a category (4 = player), a name and a value. This stand-in decodes nothing,
 * so options are only kept in the VideoInfo.
 */
package tcking.github.com.giraffeplayer2;

public class Option {

    final int category;
    final String name;
    final Object value;

    private Option(int category, String name, Object value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, Long value) {
        return new Option(category, name, value);
    }
}
