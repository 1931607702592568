/*
 * Base class for import tasks bound to at most one connection, stored as an optional UUID.
 * Subclasses must supply their units, a validity check and a display label.
 */
package t3.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class ConnectedImportTask extends Task {

	private UUID connectionUUID;

	ConnectedImportTask(String name) {
		super(name);
	}

	protected ConnectedImportTask(Map taskMap) {
		super(taskMap);
	}

	@Override
	public List getConnectionIds() {
		// With no connection set, the result is an empty immutable list rather than null.
		if (connectionUUID == null) {
			return ImmutableList.of();
		}
		return ImmutableList.of(connectionUUID);
	}

	public UUID getConnectionUUID() {
		return connectionUUID;
	}

	public void setConnectionUUID(UUID connectionUUID) {
		this.connectionUUID = connectionUUID;
	}

	public abstract List getUnits();

	public abstract boolean isValid();

	public abstract String getLabel();
}
