package ru.a402d.autoprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.FileObserver;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rawbt.sdk.PrintServiceStandIn;
import ru.a402d.autoprint.dao.EntityDir;

@RunWith(RobolectricTestRunner.class)
public class AutoPrintServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<AutoPrintService> controller;

    /** FileProvider keeps each authority's roots in a static map, and each test has its own cache dir. */
    @Before
    public void forgetEarlierTestsCacheDir() throws Exception {
        // Reflection reaches the private static field, and clear() empties it for every authority
        // at once.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Creates the service only on the first call, so a later call such as the stop action is
     * delivered to the same instance. Every call passes flags 0 and start id 1.
     */
    private AutoPrintService start(String action) throws Exception {
        Intent intent = new Intent(Host.app(), AutoPrintService.class).setAction(action);
        if (controller == null) {
            controller = Robolectric.buildService(AutoPrintService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
        // Waits until work the command queued on the service executor and the main looper has run,
        // before the caller asserts.
        Host.settle(controller.get().executor);
        return controller.get();
    }

    /**
     * Returns the list object held in the service's private observers field at the moment of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static List<MyFileObserver> observers(AutoPrintService service) throws Exception {
        Field field = AutoPrintService.class.getDeclaredField("observers");
        field.setAccessible(true);
        return (List<MyFileObserver>) field.get(service);
    }

    /**
     * Text of the latest foreground notification. It throws if no foreground notification was
     * posted or if it has no text.
     */
    private static String notice(AutoPrintService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }


    /**
     * Decodes each printed payload as UTF-8. Several test files hold their own name as content, so
     * this yields the printed file names in order.
     */
    private static List<String> printed(PrintServiceStandIn printApp) {
        List<String> names = new ArrayList<>();
        for (byte[] bytes : printApp.printed) names.add(new String(bytes, StandardCharsets.UTF_8));
        return names;
    }

    /**
     * Cache files whose names start with a_prn_, the prefix these tests expect on the service's
     * cached copies.
     */
    private static String[] cachedCopies(AutoPrintService service) {
        return service.getCacheDir().list((dir, name) -> name.startsWith("a_prn_"));
    }

    /**
     * Two folders are stored, one on and one off. Only the on folder gets an observer and one
     * print service connection is bound. The stop action then clears the observers, unbinds, and
     * stops the service.
     */
    @Test
    public void watchesFoldersThatAreOnAndStopsOnStopAction() throws Exception {
        Host.installPrintApp();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        Host.store(tmp.newFolder("Scans").getPath(), true);
        Host.store(tmp.newFolder("Old").getPath(), false);

        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);
        assertEquals(1, shadowOf(Host.app()).getBoundServiceConnections().size());
        assertEquals(1, observers(service).size());
        assertEquals(service.getString(R.string.about_autoprint), notice(service));

        start(AutoPrintService.STOP_ACTION);
        assertTrue(observers(service).isEmpty());
        assertEquals(1, shadowOf(Host.app()).getUnboundServiceConnections().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * The auto-print setting is left at its default, so the reboot action stops the service at
     * once without binding.
     */
    @Test
    public void settingOffStopsWithoutBinding() throws Exception {
        Host.installPrintApp();
        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
    }

    /**
     * Binding to the print service action is declared impossible, so the bind never succeeds. The
     * notice is unchanged after 9 seconds and changes after the tenth.
     */
    @Test
    public void unboundAfterTenSecondsSaysSo() throws Exception {
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        shadowOf(Host.app()).declareActionUnbindable(rawbt.sdk.IRawBtPrintService.DESCRIPTOR);
        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotEquals("Print service not bind", notice(service));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Print service not bind", notice(service));
    }

    /**
     * A CLOSE_WRITE for bill.pdf prints its exact bytes once, reports success, and leaves no
     * a_prn_ copy behind. A repeated event for the same name prints nothing more. Tapping the
     * notification opens ConfigActivity.
     */
    @Test
    public void newFileIsPrintedOnceAndNotificationOpensMainScreen() throws Exception {
        PrintServiceStandIn printApp = Host.installPrintApp();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        File scans = tmp.newFolder("Scans");
        Host.store(scans.getPath(), true);
        byte[] bill = "%PDF-1.4 bill".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(scans, "bill.pdf").toPath(), bill);
        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);

        MyFileObserver observer = observers(service).get(0);
        observer.onEvent(FileObserver.CLOSE_WRITE, "bill.pdf");
        Host.settle(service.executor);
        assertEquals(1, printApp.printed.size());
        assertArrayEquals(bill, printApp.printed.get(0));
        assertEquals("success", notice(service));
        assertEquals(0, cachedCopies(service).length);

        observer.onEvent(FileObserver.CLOSE_WRITE, "bill.pdf");
        Host.settle(service.executor);
        assertEquals(1, printApp.printed.size());

        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Plain watches CLOSE_WRITE only, with no mask. Masked watches MOVED_TO only, with the prefix
     * inv_. c.txt is written but never signalled.
     */
    @Test
    public void observerPassesChosenEventsMaskAndPrintableTypes() throws Exception {
        PrintServiceStandIn printApp = Host.installPrintApp();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        File plain = tmp.newFolder("Plain");
        File masked = tmp.newFolder("Masked");
        EntityDir closeWriteOnly = Host.store(plain.getPath(), true);
        closeWriteOnly.eventMoveTo = false;
        Host.update(closeWriteOnly);
        EntityDir withMask = Host.store(masked.getPath(), true);
        withMask.eventCloseWrite = false;
        withMask.maskStartWith = "inv_";
        Host.update(withMask);
        for (String name : new String[]{"a.pdf", ".hidden.txt", "b.docx", "c.txt", "Scan.JPEG"}) {
            Files.write(new File(plain, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        for (String name : new String[]{"inv_1.prn", "x.png"}) {
            Files.write(new File(masked, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
        }
        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);
        // Relies on the observers being kept in the order the folders were stored, plain first.
        MyFileObserver plainObserver = observers(service).get(0);
        MyFileObserver maskedObserver = observers(service).get(1);

        // Expected trace: MODIFY is not a chosen event, MOVED_TO is off for plain, and a value
        // combining CLOSE_WRITE with MODIFY is not accepted. A null name, .hidden.txt and b.docx
        // print nothing, while Scan.JPEG prints. For masked, CLOSE_WRITE is off and x.png, which
        // lacks inv_, prints nothing, while MOVED_TO inv_1.prn prints. The result is exactly two
        // payloads, in event order.
        plainObserver.onEvent(FileObserver.MODIFY, "a.pdf");
        plainObserver.onEvent(FileObserver.MOVED_TO, "a.pdf");
        plainObserver.onEvent(FileObserver.CLOSE_WRITE | FileObserver.MODIFY, "a.pdf");
        plainObserver.onEvent(FileObserver.CLOSE_WRITE, null);
        plainObserver.onEvent(FileObserver.CLOSE_WRITE, ".hidden.txt");
        plainObserver.onEvent(FileObserver.CLOSE_WRITE, "b.docx");
        plainObserver.onEvent(FileObserver.CLOSE_WRITE, "Scan.JPEG");
        maskedObserver.onEvent(FileObserver.CLOSE_WRITE, "inv_1.prn");
        maskedObserver.onEvent(FileObserver.MOVED_TO, "x.png");
        maskedObserver.onEvent(FileObserver.MOVED_TO, "inv_1.prn");
        Host.settle(service.executor);
        assertEquals(List.of("Scan.JPEG", "inv_1.prn"), printed(printApp));
    }

    /**
     * The print app's error and cancel callbacks for a cached copy path each set the notice, to
     * the error message or to Canceled, and delete that file.
     */
    @Test
    public void printAppAnswersShowAndDeleteTheCachedCopy() throws Exception {
        Host.installPrintApp();
        new AppSettings(Host.app()).setServiceAutoPrint(true);
        AutoPrintService service = start(AutoPrintService.REBOOT_ACTION);

        // createTempFile inserts random characters between the prefix and the suffix, giving a
        // name shaped like the service's own copies.
        File copy = File.createTempFile("a_prn_", "_bill.pdf", service.getCacheDir());
        service.serviceCallback.onPrintError(copy.getPath(), "Out of paper");
        Host.settle(service.executor);
        assertEquals("Out of paper", notice(service));
        assertFalse(copy.exists());

        copy = File.createTempFile("a_prn_", "_bill.pdf", service.getCacheDir());
        service.serviceCallback.onPrintCancel(copy.getPath());
        Host.settle(service.executor);
        assertEquals("Canceled", notice(service));
        assertFalse(copy.exists());
    }
}
