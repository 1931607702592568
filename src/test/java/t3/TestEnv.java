package t3;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.task.Task;
import t3.task.TaskManager;

/**
 * The test machine: a temporary data directory, an in-process MongoDB server and an in-memory H2
 * database, both listed in the connections file, and ways to answer the dialogs that jobs open.
 */
public final class TestEnv {

    public static final UUID MONGO_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final UUID SQL_ID = UUID.fromString("00000000-0000-0000-0000-000000000002");
    /** SQL server connections that no licence or driver of this program serves. */
    public static final UUID ORACLE_ID = UUID.fromString("00000000-0000-0000-0000-000000000003");
    public static final UUID NO_DRIVER_ID = UUID.fromString("00000000-0000-0000-0000-000000000004");
    /** A MongoDB connection whose server is down. */
    public static final UUID DOWN_ID = UUID.fromString("00000000-0000-0000-0000-000000000005");
    public static final String H2_URL = "jdbc:h2:mem:t3;DB_CLOSE_DELAY=-1;MODE=PostgreSQL";

    private static Path dataDir;
    private static MongoServer server;

    private TestEnv() {
    }

    /** Prepares the machine once per test run and returns the data directory. */
    public static synchronized Path init() {
        if (dataDir == null) {
            try {
                dataDir = Files.createTempDirectory("t3-test");
                System.setProperty("t3.dataDir", dataDir.toString());
                server = new MongoServer(new MemoryBackend());
                server.bind("127.0.0.1", 0);
                final InetSocketAddress address = server.getLocalAddress();
                Files.write(dataDir.resolve("connections.txt"), List.of(
                        MONGO_ID + " | Test MongoDB | mongodb://127.0.0.1:" + address.getPort(),
                        SQL_ID + " | Test H2 | " + H2_URL));
                Files.write(dataDir.resolve("connections.txt"), List.of(
                        ORACLE_ID + " | Test Oracle | jdbc:oracle:thin:@127.0.0.1:1521:xe",
                        NO_DRIVER_ID + " | Test no driver | jdbc:nodriver://127.0.0.1/db",
                        DOWN_ID + " | Test down | mongodb://127.0.0.1:1/?serverSelectionTimeoutMS=300"), StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dataDir;
    }

    /** Deletes every saved task, so that each test starts with none. */
    public static void clearTasks() throws IOException {
        init();
        TaskManager.getInstance().loadAllTasks();
        for (Task task : TaskManager.getInstance().getAllTasks()) {
            TaskManager.getInstance().deleteTask(task);
        }
    }

    /**
     * Answers the next dialog that opens: once a new shell shows, the answer runs on it inside the
     * dialog's own event loop.
     */
    public static void answerDialog(final Consumer<Shell> answer) {
        final Display display = Display.getDefault();
        final List<Shell> before = Arrays.asList(display.getShells());
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && !before.contains(shell)) {
                        answer.accept(shell);
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /** Presses the button whose label, without its mnemonic, is the given one. */
    public static void press(final Composite parent, final String label) {
        final Button button = find(parent, Button.class, b -> b.getText().replace("&", "").equals(label));
        if (button == null) {
            throw new IllegalStateException("no button " + label);
        }
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, null);
    }

    /** Types into the first text field of the dialog. */
    public static void type(final Composite parent, final String text) {
        find(parent, Text.class, t -> true).setText(text);
    }

    public static <T extends Control> T find(final Composite parent, final Class<T> type, final java.util.function.Predicate<T> test) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                final T found = find((Composite) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
