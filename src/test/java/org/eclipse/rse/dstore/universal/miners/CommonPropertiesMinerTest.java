/*
 * Tests the miner's cancellation and shutdown on a DataStore whose idle shutdown timeout is
 * overridden. One command is registered with the miner without starting its worker, so a test can
 * cancel it and then run the worker on the test's own thread. finish() must cancel that worker,
 * empty the private cache and drop from the shared public cache only what is older than the
 * timeout.
 */
package org.eclipse.rse.dstore.universal.miners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.GetCommonPropertiesFilesThread;
import org.eclipse.rse.services.commonproperties.ICommonPropertiesService.AccessLevel;
import org.junit.Rule;
import org.junit.Test;

/**
 * Cancelling a command, and the miner's shutdown.
 */
public class CommonPropertiesMinerTest {
	/**
	 * Short, so a test can sleep past it: "old" is put, then 600 ms of sleep, then "young", and
	 * finish must keep only "young".
	 */
	private static final int IDLE_SHUTDOWN_TIMEOUT = 300;

	/**
	 * The miner reads the timeout from its DataStore, so overriding it here sets the age limit
	 * that finish applies.
	 */
	private final DataStore dataStore = new DataStore() {
		@Override
		public int getServerIdleShutdownTimeout() {
			return IDLE_SHUTDOWN_TIMEOUT;
		}
	};

	/**
	 * Sets up the public and private folders, the miner and the service before each test, and
	 * finishes the miner after it.
	 */
	@Rule
	public final CommonPropertiesTestHost host = new CommonPropertiesTestHost(dataStore);

	/** A new C_GET_PROPERTIES_FILES command whose worker is registered with the miner but not started. */
	private DataElement registerListingCommand() {
		// The source attribute on the subject carries the access level the listing reads.
		DataElement subject = dataStore.createObject(null, "properties.fileObject", "");
		subject.setAttribute(DE.A_SOURCE, AccessLevel.PUBLIC.toString());
		DataElement command = dataStore.createCommand(ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILES, subject, List.of());
		// The worker is only registered with the miner, never started, so the test decides when
		// run() happens.
		host.miner.updateCancellableThreads(command, new GetCommonPropertiesFilesThread(command, host.miner, dataStore, DataStore.getStatus(command)));
		return command;
	}

	@Test
	public void cancelledListingEndsWithNoWorkerRunning() throws Exception {
		// Gives the listing two hundred namespaces to go through.
		for (int i = 0; i < 200; i++) {
			host.file(AccessLevel.PUBLIC, "n" + i).toFile().createNewFile();
		}
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Cancelled before the call begins, so the listing has to notice cancellation and throw.
		monitor.setCanceled(true);

		try {
			host.service.listNamespaces(AccessLevel.PUBLIC, monitor);
			fail("expected OperationCanceledException");
		} catch (OperationCanceledException expected) {
		}
		// Every worker the miner still holds must stop within five seconds, or the assertion below
		// fails.
		for (Object worker : host.miner._cancellableThreads.values()) {
			((Thread) worker).join(5000);
			assertFalse(((Thread) worker).isAlive());
		}
	}

	@Test
	public void cancelStopsTheWorkerOfTheCommand() throws Exception {
		host.file(AccessLevel.PUBLIC, "app").toFile().createNewFile();
		DataElement command = registerListingCommand();
		GetCommonPropertiesFilesThread worker = (GetCommonPropertiesFilesThread) host.miner._cancellableThreads.get(command);

		// The cancel command sets the target worker's flag and reports "done" for itself.
		DataElement cancel = dataStore.createCancelCommand(command);
		dataStore.command(cancel);
		assertTrue(worker.isCancelled());
		assertEquals("done", DataStore.getStatus(cancel).getName());

		// Running after cancellation, the worker sets its command's status to "cancelled" and puts
		// its own name in the status value.
		worker.run();
		DataElement status = DataStore.getStatus(command);
		assertEquals("cancelled", status.getName());
		assertEquals("GetCommonPropertiesNamespaces", status.getAttribute(DE.A_VALUE));
	}

	@Test
	public void finishCancelsWorkersAndEmptiesTheCaches() throws Exception {
		ICancellableHandler worker = (ICancellableHandler) host.miner._cancellableThreads.get(registerListingCommand());
		host.service.createNamespace("old", AccessLevel.PUBLIC, null);
		host.service.createNamespace("mine", AccessLevel.PRIVATE, null);
		// Pushes "old" and "mine" past the timeout, while "young" is put afterwards and stays
		// younger than it.
		Thread.sleep(IDLE_SHUTDOWN_TIMEOUT * 2);
		host.service.createNamespace("young", AccessLevel.PUBLIC, null);

		host.miner.finish();
		assertTrue(worker.isCancelled());
		// The private cache is emptied whatever its entries' age.
		assertFalse(host.miner.getNamespaceCache("private").get(host.file(AccessLevel.PRIVATE, "mine").toString()).isPresent());
		assertFalse(CommonPropertiesMiner.publicNamespaceCache.get(host.file(AccessLevel.PUBLIC, "old").toString()).isPresent());
		assertTrue(CommonPropertiesMiner.publicNamespaceCache.get(host.file(AccessLevel.PUBLIC, "young").toString()).isPresent());
	}
}
