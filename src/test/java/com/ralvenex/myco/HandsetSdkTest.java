/*
 * Exercises parts of the handset SDK against in-process services that HandsetServices.install sets
 * up before each test. Each test calls an SDK entry point and then idles the main looper so that
 * queued callbacks and service work run. It then compares what the service classes recorded in
 * their static fields with what listeners appended, in order, to the shared heard list. Tests
 * whose SDK part needs a hardware feature declare it first through the shadow package manager.
 */
package com.ralvenex.myco;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.ralvenex.myco.alertindicator.AlertIndicator;
import com.ralvenex.myco.alertindicator.AscomLedColors;
import com.ralvenex.myco.alertindicator.LedServiceStandIn;
import com.ralvenex.myco.barcodescanner.BarcodeScanner;
import com.ralvenex.myco.barcodescanner.BarcodeScannerStandIn;
import com.ralvenex.myco.barcodescanner.ScanListener;
import com.ralvenex.myco.barcodescanner.ScanResult;
import com.ralvenex.myco.barcodescanner.ScanSettings;
import com.ralvenex.myco.barcodescanner.Symbology;
import com.ralvenex.myco.dect.messaging.MessagingManager;
import com.ralvenex.myco.dect.messaging.Request;
import com.ralvenex.myco.dect.messaging.RequestCallback;
import com.ralvenex.myco.dect.messaging.RequestParameters;
import com.ralvenex.myco.dect.messaging.Response;
import com.ralvenex.myco.ptt.PttCall;
import com.ralvenex.myco.ptt.PttCallController;
import com.ralvenex.myco.pullcord.PullCord;
import com.ralvenex.myco.pullcord.PullCordServiceStandIn;
import com.ralvenex.myco.supervision.SupervisionMonitor;
import com.ralvenex.myco.supervision.SupervisorStandIn;
import com.ralvenex.myco.telephony.CallLog;
import com.ralvenex.myco.telephony.DialerStandIn;
import com.ralvenex.myco.telephony.Dtmf;
import com.ralvenex.myco.telephony.TelephonyIdentifier;
import com.ralvenex.myco.telephony.TelephonyIdentifiers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each part of the handset SDK reaches its handset service and gets the answer back. */
@RunWith(RobolectricTestRunner.class)
public class HandsetSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Events from listeners and callbacks, in arrival order; several assertions compare the whole
     * list, so both order and count matter.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        HandsetServices.install(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the SDK's callbacks are
        // delivered in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feature(String name) {
        shadowOf(app.getPackageManager()).setSystemFeature(name, true);
    }

    @Test
    public void ledPatternReachesTheLedService() {
        // The two colors and the two numbers must arrive unchanged, in this order, as the first
        // pattern the LED service received.
        assertTrue(AlertIndicator.createInstance(app).setMultiColorLed(AscomLedColors.RED, AscomLedColors.BLUE, 500, 250));
        idle();
        assertArrayEquals(new int[]{AscomLedColors.RED, AscomLedColors.BLUE, 500, 250}, LedServiceStandIn.PATTERNS.get(0));
    }

    @Test
    public void dectRequestIsCarriedToTheServerAndItsAnswerOrFailureComesBack() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the method, the URI with its query, the SessionId header and the body,
            // separated by spaces; this request yields "PUT /api/alarms?id=5 S-1 {}" with status
            // 201.
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("SessionId") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        server.start();
        feature("com.ralvenex.hardware.dect");
        MessagingManager manager = MessagingManager.createInstance(app, null);
        Request request = new Request.Builder("127.0.0.1:" + server.getAddress().getPort(), "/api/alarms?id=5")
                .setCommunicationType(Request.CommunicationType.HTTP).setMethodName(Request.MethodName.PUT)
                .setSessionId("S-1").setContentData("{}").build();
        // Receives either a Response or the Integer error code, whichever callback fires.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        RequestCallback callback = new RequestCallback() {
            public void onResponseReceived(Response response) { answers.add(response); }
            public void onSendingFailed(int errorCode) { answers.add(errorCode); }
        };

        manager.request(request, new RequestParameters(), callback);
        Response response = (Response) await(answers);
        assertEquals(201, response.getStatusCode());
        assertEquals("PUT /api/alarms?id=5 S-1 {}", response.getContentData());

        // With the server stopped, the identical second request cannot connect, so onSendingFailed
        // must report INTERNAL_ERROR.
        server.stop(0);
        manager.request(request, new RequestParameters(), callback);
        assertEquals(RequestCallback.ResultErrorCode.INTERNAL_ERROR, await(answers));
    }

    /**
     * Polls up to 3000 times with a 10 ms sleep, roughly 30 seconds in all, idling the main looper
     * on each pass so that posted callbacks can run. It returns null when nothing arrived, which
     * makes the caller's check fail.
     */
    private static Object await(BlockingQueue<Object> answers) throws InterruptedException {
        for (int i = 0; i < 3000 && answers.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        return answers.poll();
    }

    private final ScanListener scanListener = new ScanListener() {
        public void onScanStart(UUID id) { heard.add("start"); }
        public void onScanStop(UUID id) { heard.add("stop"); }
        public void onScanSuccess(ScanResult result) { heard.add(result.getDataAsString()); }
        public void onScanFail(int reason) { heard.add("fail"); }
    };

    @Test
    public void barcodeScanReadsOnlyAnAcceptedSymbology() {
        feature("com.ralvenex.hardware.BARCODE_SCANNER");
        // Sets CODE_128 data "PAT-42" as the code in front of the scanner.
        BarcodeScannerStandIn.present(Symbology.CODE_128, "PAT-42");
        BarcodeScanner scanner = new BarcodeScanner(app);
        // Both scans return true even though the second cannot read the code, because the failure
        // is reported through onScanFail. The first gives start, the data, stop; the second,
        // accepting only EAN_13, gives start, fail, stop.
        assertTrue(scanner.scan(new ScanSettings.Builder().addSymbology(Symbology.CODE_128).build(), scanListener));
        assertTrue(scanner.scan(new ScanSettings.Builder().addSymbology(Symbology.EAN_13).build(), scanListener));
        idle();
        assertEquals(Arrays.asList("start", "PAT-42", "stop", "start", "fail", "stop"), heard);
    }

    @Test
    public void registeredScanListenerHearsTriggerAndItsSettingsAreTheConfiguration() {
        feature("com.ralvenex.hardware.BARCODE_SCANNER");
        BarcodeScannerStandIn.present(Symbology.EAN_13, "4006381333931");
        BarcodeScanner scanner = new BarcodeScanner(app);
        ScanSettings settings = new ScanSettings.Builder().addSymbology(Symbology.EAN_13).build();
        assertTrue(scanner.registerScanListener(settings, scanListener));
        scanner.trigger();
        // The configuration callback may land anywhere among the scan events, so it is removed by
        // value before the order of the rest is checked.
        scanner.getConfiguration(configurations -> heard.add(configurations));
        idle();
        // The configuration maps this app's component with class "*", in flattened form, to the
        // registered settings.
        assertTrue(heard.remove(Collections.singletonMap(new ComponentName(app, "*").flattenToString(), settings)));
        assertEquals(Arrays.asList("start", "4006381333931", "stop"), heard);
    }

    @Test
    public void pullCordStatusComesFromTheExtensionsService() {
        feature("com.ralvenex.hardware.PULLCORD");
        // The extensions service reports the pull cord as attached for this app.
        PullCordServiceStandIn.setAttached(app, true);
        // The PullCord instance arrives through the callback only after the main looper idles.
        PullCord.getInstance(app, pullCord -> heard.add(pullCord.getStatus()));
        idle();
        assertEquals(Collections.singletonList(PullCord.PullCordStatus.ATTACHED), heard);
    }

    @Test
    public void supervisorStartsAndStopsSupervisingTheApp() {
        SupervisionMonitor.ResultCallback callback = new SupervisionMonitor.ResultCallback() {
            public void onStarted() { heard.add("started"); }
            public void onStartFailed() { heard.add("start failed"); }
            public void onStopped() { heard.add("stopped"); }
        };
        SupervisionMonitor.startMonitoring(app, callback);
        idle();
        // Starting adds this app's package to the supervised set, and stopping removes it again;
        // "start failed" must never appear.
        assertTrue(SupervisorStandIn.SUPERVISED.contains(app.getPackageName()));
        SupervisionMonitor.stopMonitoring(app, callback);
        idle();
        assertEquals(Arrays.asList("started", "stopped"), heard);
        assertTrue(SupervisorStandIn.SUPERVISED.isEmpty());
    }

    @Test
    public void pttCallTalkAndDtmfReachTheDialer() {
        new PttCall("4711", PttCall.SpeakerMode.LOUDSPEAKER, "Ward 3").start(app);
        PttCallController.startTalking(app, true);
        Dtmf.sendDtmf(app, "12,3");
        idle();
        // The dialer must have received a call equal to one built from the same number, speaker
        // mode and name, so the assertion needs PttCall.equals to match by value.
        assertEquals(new PttCall("4711", PttCall.SpeakerMode.LOUDSPEAKER, "Ward 3"), DialerStandIn.CALLS.get(0));
        assertTrue(DialerStandIn.sTalking);
        // The DTMF string, comma included, reaches the dialer verbatim as a single entry.
        assertEquals(Collections.singletonList("12,3"), DialerStandIn.DTMF);
    }

    @Test
    public void dialerClearsItsCallLogAndReportsTheIdentifiers() {
        // A call is placed first so that the log has something to clear; the empty CALLS list at
        // the end shows that clearing removed it.
        new PttCall("4711", PttCall.SpeakerMode.NORMAL, "Ward 3").start(app);
        idle();
        CallLog.clear(app, new CallLog.Callback() {
            public void onClearCallLogSuccessful() { heard.add("cleared"); }
            public void onClearCallLogFailed() { heard.add("not cleared"); }
        });
        TelephonyIdentifiers.getAll(app, new TelephonyIdentifiers.Callback() {
            public void onGetTelephonyIdentifiersSuccessful(List<TelephonyIdentifier> identifiers) {
                heard.add(identifiers.get(0).getTelephonyType());
            }
            public void onGetTelephonyIdentifiersFailed() { heard.add("no identifiers"); }
        });
        idle();
        // Both callbacks are queued and run in call order: the clear result first, then the first
        // identifier's type.
        assertEquals(Arrays.asList("cleared", TelephonyIdentifier.Type.SERIAL_NUMBER), heard);
        assertTrue(DialerStandIn.CALLS.isEmpty());
    }
}
