/*
 * Base class for composite key classes. A subclass returns its key fields from key(), and equals,
 * hashCode and toString are all built from that array, so they stay consistent with each other.
 */
package dbaccess;

import java.io.Serializable;
import java.util.Arrays;

// equals/hashCode of the @IdClass keys of the composite-key entities
public abstract class CompositeId implements Serializable {
	private static final long serialVersionUID = 1L;

	protected abstract Object[] key();

	@Override
	public boolean equals(Object o) {
		// Requires the exact same runtime class, so two different subclasses with equal key values
		// are never equal. The keys are compared element by element.
		return o != null && o.getClass() == getClass() && Arrays.equals(key(), ((CompositeId) o).key());
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode over the same array equals uses, so equal keys give equal hashes.
		return Arrays.hashCode(key());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(key());
	}
}
