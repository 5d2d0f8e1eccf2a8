package tcyl.com.citychatapp.entity;

/**
 * Selectable id/name pair.
 */
public class KvsEntity {
	public String id;
	public String name;
	/**
	 * Starts false; the selection state is kept on the pair itself.
	 */
	public boolean checked;
}
