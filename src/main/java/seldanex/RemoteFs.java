package seldanex;

import seldanex.ui.RemoteDirectory;

/**
 * Events of the remote file tree: a folder was shown (changed) or listed again (loaded).
 */
public class RemoteFs {

	public interface DirectoryListener {
		void onDirectoryEvent(DirectoryEvent event);
	}

	public static class DirectoryEvent {
		public static final int DIRECTORY_CHANGED = 1;
		public static final int DIRECTORY_LOADED = 2;
		int type;
		RemoteDirectory directory;
		boolean consumed;

		public DirectoryEvent(int type, RemoteDirectory directory) {
			this.type = type;
			this.directory = directory;
		}

		public int getType() {
			return type;
		}

		public RemoteDirectory getDirectory() {
			return directory;
		}

		public void consume() {
			consumed = true;
		}

		public boolean isConsumed() {
			return consumed;
		}
	}
}
