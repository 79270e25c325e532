package org.eclipse.rse.dstore.universal.miners;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.internal.services.dstore.commonproperties.DStoreCommonPropertiesService;
import org.eclipse.rse.services.commonproperties.ICommonPropertiesService.AccessLevel;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Does the host's part for a test, as the example does: a DataStore with the real miner, and the service on it.
 * The public folder is the one RSE_COMMON_PROPERTIES names (the build sets it), emptied first; the user's home,
 * which holds the private folder, is a new temporary folder.
 */
public class CommonPropertiesTestHost extends ExternalResource {
	private final TemporaryFolder home = new TemporaryFolder();
	private final DataStore dataStore;
	private String userHome;
	public CommonPropertiesMiner miner;
	public DStoreCommonPropertiesService service;

	public CommonPropertiesTestHost() {
		this(new DataStore());
	}

	public CommonPropertiesTestHost(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	protected void before() throws Throwable {
		File publicFolder = new File(CommonPropertiesMiner.RSE_COMMON_PROPERTIES);
		publicFolder.mkdirs();
		for (File file : publicFolder.listFiles()) {
			file.delete();
		}
		CommonPropertiesMiner.publicNamespaceCache.clear();
		home.create();
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		miner = new CommonPropertiesMiner();
		miner.setDataStore(dataStore);
		service = new DStoreCommonPropertiesService(() -> dataStore);
	}

	@Override
	protected void after() {
		miner.finish();
		System.setProperty("user.home", userHome);
		home.delete();
	}

	public Path file(AccessLevel level, String namespace) {
		return Paths.get(level == AccessLevel.PRIVATE ? miner.getCommonPropertiesPrivateFilePath(namespace) : miner.getCommonPropertiesPublicFilePath(namespace));
	}
}
