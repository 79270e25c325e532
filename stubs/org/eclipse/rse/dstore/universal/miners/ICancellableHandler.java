// Stand-in for the RSE base classes, which no registry serves: a miner's worker that can be cancelled.
package org.eclipse.rse.dstore.universal.miners;

public interface ICancellableHandler {
	boolean isDone();

	boolean isCancelled();

	void cancel();
}
