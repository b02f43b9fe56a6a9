package de.drarador.sync;

import android.app.Activity;

import de.drarador.Utils;
import de.drarador.core.AndroidUtils;
import de.drarador.core.Prefs;
import de.drarador.core.SimpleBus;
import de.drarador.models.Program;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SyncMachine {
    private static int lastReqId = 0;

    public static final int STATUS_UPDATE_INTERVAL = 500;

    /**
     * socket read timeout in msec
     */
    public static final int SOCKET_TIMEOUT = 5000;

    /**
     * regulates how fast run loop spins, if set to zero your device will be likely on fire
     */
    public static final int SLEEP_TIME = 50; //msec

    public static final String ENCODING = "UTF-8";

    public SimpleBus mBus;
    public volatile Thread threadSync;

    /**
     * true while a connection attempt is in progress (shared between threads)
     */
    public boolean isTryingToConnect = false;
    public boolean wasVersionReceived = false;
    public boolean wasHelloReceived = false;
    /**
     * keeps the run loop spinning, cleared to stop it
     */
    public static volatile boolean mRun = false;

    public ConcurrentLinkedQueue<Frame> outputFrames;

    public RequestSetFunctions mRequestSetFunction;
    public ResponseSetStatus mResponseStatus;
    public RequestSetSpeeds mRequestSetSpeeds;

    public SyncMachine(SimpleBus aBus) {
        this.mBus = aBus;
        this.outputFrames = new ConcurrentLinkedQueue<>();
    }


    /**
     * All four conditions must hold. mRun is static, so it is shared by every SyncMachine.
     */
    public boolean isSyncRunning() {
        return (threadSync != null && threadSync.isAlive() && !threadSync.isInterrupted() && mRun);
    }

    private class RunLoop implements Runnable {

        private byte mBuffers[];
        private Socket socket;
        private long lastTimeOfStatusUpdate;
        DataOutputStream out;
        PushbackInputStream in;

        @Override
        public void run() {
            // mRun is set on the new thread, not in connect(). Until this runs, isSyncRunning()
            // reports false.
            mRun = true;

            isMovingSomewhere = isWaitingForStop = isWaitingForResponse = false;

            postEventSyncStateUpdate();

            initConnectionAndJumpToLoop();
        }

        private void initConnectionAndJumpToLoop() {
            try {
                isTryingToConnect = true;

                InetAddress serverAddr = InetAddress.getByName(Prefs.getAddress());

                AndroidUtils.log("TCP Client Connecting...");

                // ugly and blocking socket connection
                socket = new Socket(serverAddr, Integer.parseInt(Prefs.getPort()));

                mBuffers = new byte[5000];

                // Blocking reads give up after 5000 msec instead of waiting indefinitely.
                socket.setSoTimeout(SOCKET_TIMEOUT);
                // Frames are small, so Nagle batching is turned off to send each one immediately.
                socket.setTcpNoDelay(true);

                out = new DataOutputStream(socket.getOutputStream());
                AndroidUtils.log("created output stream");
                in = new PushbackInputStream(socket.getInputStream(), 10000);
                AndroidUtils.log("created input stream");

                loop();

            } catch (Exception e) {
                AndroidUtils.logException(e);

                // This reports reason 1 while mRun is still set. The disconnect(0) in finally then
                // finds the sync stopped and posts nothing more. In the same way, a reason-2 stop
                // from loop() is not followed by a second event.
                disconnect(1, false);
            } finally {
                disconnect(0, false);
                try {
                    if (socket != null)
                        socket.close();
                } catch (IOException e) {
                    AndroidUtils.logException(e);
                }
            }
        }

        private void loop() throws Exception {

            Object frame;

            isTryingToConnect = false;

            // Exits when mRun is cleared or when connect() has replaced threadSync. mRun is static
            // and a newer RunLoop sets it true again, so only the thread identity check stops an
            // older loop.
            while (mRun && threadSync == Thread.currentThread()) {
                try {

                    // Caps the polling rate. The inner do/while then drains every frame already
                    // available before anything is sent.
                    Thread.sleep(SLEEP_TIME);


                    AndroidUtils.log("after sleep...");
                    do {
                        // try to read new frame from stream
                        frame = readFrameFromInputstream();

                        AndroidUtils.log("loop: afterHello: %b, afterVersion: %b \nframe: %s", wasHelloReceived, wasVersionReceived, String.valueOf(frame));

                        // control the socket here explicitly to detect bad connection, default socket timeout is huge
                        if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown() || !socket.isConnected()) {
                            mRun = false;
                            disconnect(0, false);
                        }

                        // if the frame just read is request...
                        if ((frame != null) && (frame instanceof Request)) {
                            Request req = (Request) frame;

                            AndroidUtils.log("received request, processing...");
                            processIncomingFrame(req);
                            AndroidUtils.log("request processed FINISHED mRun = %b", mRun);
                        }
                        // if the frame just read is response
                        else if (frame != null && frame instanceof Response) {
                            Response response = (Response) frame;

                            isWaitingForResponse = false;

                            AndroidUtils.log("received response, processing...");
                            processIncomingFrame(response);
                            AndroidUtils.log("response processed FINISHED mRun = %b", mRun);
                        }

                    } // was something in the stream?
                    while (frame != null);


                    AndroidUtils.log("loop: ready to send stuuff isWaiting for response %b", isWaitingForResponse);
                    if (!wasHelloReceived) {
                        // request/response processing is not ready yet
                    }

                    // are we ready to send requests?
                    if (!wasHelloReceived || !wasVersionReceived || isWaitingForResponse) {
                        continue;
                    } else {
                        // connection is OK, syncing was not processed yet
                    }


                    // is there something to send?
                    Frame newFrame = outputFrames.poll();
                    if (newFrame != null) {

                        AndroidUtils.log("transmitting request, processing...");
                        transmitFrame(newFrame);
                    } else {

                        // ok, nothing to send but post a status request from time to time
                        long currentTime = System.currentTimeMillis();
                        // decide  when to send status request
                        if (currentTime - lastTimeOfStatusUpdate > STATUS_UPDATE_INTERVAL) {
                            RequestSetStatus request = new RequestSetStatus();
                            request.prepareToSend(0);
                            transmitFrame(request);
                            // and remember when the request was sent
                            lastTimeOfStatusUpdate = currentTime;
                        }

                    }
                } catch (InterruptedException e) {
                    AndroidUtils.logException(e);
                    disconnect(0, false);
                } catch (Exception e) {
                    AndroidUtils.logException(e);
                    AndroidUtils.callstack_print();
                    disconnect(2, false);
                    // escalate exception into "thread runner" to log it by some util
                    throw e;
                }
            }
            disconnect(0, false);
            if (socket != null)
                socket.close();
        }

        /***
         * wait for the CNC marker in stream, discard bytes that do not start a frame and continue from there
         *
         * @return frame is read and instantiated, NULL if theres nothing to read
         */
        private Object readFrameFromInputstream() throws Exception {
            AndroidUtils.log("trying to read from stream...");


            Frame frame = null;

            /**
             * CONTROL THE SPEED
             *
             * the speed here is driven by bus speed (heavily). also do not forget to tune the Thread.sleep
             */
            int size = in.available();
            if (size == 0) {
                AndroidUtils.log("returning.. nothing to read now");
                return null;
            }
            AndroidUtils.log("available bytes..%d", in.available());
            boolean foundMagicWord = true;
            AndroidUtils.log("read %d from stream", size);

            if (size >= FrameHeader.MAGIC_WORD.length()) {

                String magicWord = FrameHeader.MAGIC_WORD;
                // bytesMagicWord holds 3 bytes, so MAGIC_WORD must not be longer than 3
                // characters.
                byte[] bytesMagicWord = new byte[3];


                byte[] bytesSizeAndType = new byte[5];

                int index;

                for (index = 0; index < magicWord.length(); index++) {
                    byte buff = (byte) in.read();

                    bytesMagicWord[index] = buff;

                    AndroidUtils.log("input: read 1 byte: %s (looking for magic word)", TcpUtils.byteToHexString(buff));

                    // On a mismatch, the bytes read so far are not pushed back, so they are
                    // dropped. The method then returns null, which ends the drain loop, and
                    // scanning resumes after the next sleep.
                    if (buff != magicWord.getBytes()[index]) {
                        foundMagicWord = false;
                        break;
                    }
                }

                if (foundMagicWord) {
                    AndroidUtils.log("found magic word!/reading type and Size");

                    // If these bytes have not arrived yet, read() blocks for up to SOCKET_TIMEOUT.
                    // The resulting SocketTimeoutException reaches the loop's catch and stops the
                    // sync with reason 2.
                    for (index = 0; index < bytesSizeAndType.length; index++) {
                        bytesSizeAndType[index] = (byte) in.read();
                    }

                    int type;

                    // The type is the fifth byte after the marker. Masking with 0xff makes it
                    // 0..255, so a raw byte of -128 becomes 128 and is treated as a response.
                    type = bytesSizeAndType[4];
                    type &= 0xff;

                    AndroidUtils.log("NEW FRAME READ !!!! >>>>>>>>>>>>>>>type %02X <<<<<<<<<<<<<<<<<<<<", type);

                    // push back the data read to the stream
                    in.unread(bytesSizeAndType);
                    in.unread(bytesMagicWord);

                    /**
                     * response types are 0x80-0xff, anything below is a request
                     */

                    if (type >= 0x80) {
                        // A type of 0x80 or above is expected to map to a Response subclass and
                        // anything lower to a Request. A null result means the type is unknown.
                        Response response = (Response) Frame.instantiateForType((byte) type);
                        frame = response;
                        if (frame != null)
                            response.initFromStream(in);
                    } else {
                        Request request = (Request) Frame.instantiateForType((byte) type);
                        frame = request;
                        if (frame != null)
                            request.initFromStream(in);
                    }

                    // a type this app does not know: read past its header and body
                    if (frame == null) {
                        // The header is read again from the pushed-back bytes, and then
                        // getBodyCount() body bytes are skipped. This keeps the stream aligned on
                        // the next marker. readFully blocks until the whole body has arrived.
                        FrameHeader header = new FrameHeader(type < 0x80);
                        header.initFromStream(in);
                        new DataInputStream(in).readFully(new byte[header.getBodyCount()]);
                    }
                }

            }

            return frame;
        }

        public boolean isMovingSomewhere = false;
        private boolean isWaitingForStop = false;

        /***
         * transmit frame to device, skipping move commands while a move or a stop is pending
         *
         * @param newFrame is frame we would like to send
         * @throws java.io.IOException
         */
        protected void transmitFrame(final Frame newFrame) throws IOException {
            AndroidUtils.log("sending request: %s", newFrame.toString());

            if (newFrame instanceof RequestSetMoveState) {
                RequestSetMoveState move = (RequestSetMoveState) newFrame;
                // control hardware movement here

                final boolean moveStop = move.state == RequestSetMoveState.STATE_STOP;

                // we are moving somewhere and received STOP move command
                if (moveStop) {
                    if (isMovingSomewhere && !isWaitingForStop)
                        isWaitingForStop = true;
                } else {
                    // it's MOVe command, but we are already moving or we are looking for STOP now , do not send it
                    if (isMovingSomewhere || isWaitingForStop)
                        return;
                    isMovingSomewhere = true;
                }
            }

            out.write(newFrame.getBytes());
        }



        /***
         * handles a received frame: answers requests and posts the matching events to the bus
         */
        public void processIncomingFrame(Frame frame) throws Exception {
            /* RX */

            switch (frame.mHeader.code) {
                case Frame.TYPE_HELLO: {

                    ResponseHello responseHello = new ResponseHello();
                    // The reply carries the request's req_id so the device can match it.
                    responseHello.prepareToSend(frame.mHeader.req_id);

                    wasHelloReceived = true;

                    transmitFrame(responseHello);
                }
                break;
                case Frame.TYPE_GET_VERSION: {

                    ResponseNewVersion responseVersion = new ResponseNewVersion();
                    responseVersion.prepareToSend(frame.mHeader.req_id);

                    wasVersionReceived = true;

                    transmitFrame(responseVersion);

                    EventSentVersion event = new EventSentVersion();
                    mBus.post(event);
                }
                break;
                case Frame.TYPE_SHOW_MESSAGE_BOX: {
                    EventMessageBox event = new EventMessageBox();
                    // The cast relies on Frame.instantiateForType having created the class that
                    // matches this type code.
                    RequestShowMessageBox request = (RequestShowMessageBox) frame;
                    event.mRequest = request;
                    mBus.post(event);
                }
                break;
                case Frame.TYPE_SET_FUNCTIONS: {
                    // Kept for readers of the machine until clearMachine() resets it on connect or
                    // disconnect.
                    mRequestSetFunction = (RequestSetFunctions) frame;

                    ResponseSetFunctions responseFunctions = new ResponseSetFunctions();
                    responseFunctions.prepareToSend(frame.mHeader.req_id);

                    transmitFrame(responseFunctions);

                    EventSetFunctions event = new EventSetFunctions();
                    mBus.post(event);

                }
                break;

                case Frame.TYPE_SET_SPEEDS: {
                    mRequestSetSpeeds = (RequestSetSpeeds) frame;

                    ResponseSetSpeeds responseSpeeds = new ResponseSetSpeeds();
                    responseSpeeds.prepareToSend(frame.mHeader.req_id);

                    transmitFrame(responseSpeeds);

                    // send up to application what kind of speed do we have now
                    EventSetSpeeds event = new EventSetSpeeds();
                    mBus.post(event);
                }
                break;
                case Frame.TYPE_ERROR_RESPONSE: {
                    ResponseError error = (ResponseError) frame;
                    postEventError(error);
                }
                break;
                case Frame.TYPE_SET_MOVE_STATE_RESPONSE: {
                    // check whether we were to stop sometime
                    if (isWaitingForStop) {
                        isWaitingForStop = false;
                        isMovingSomewhere = false;
                    }
                }
                break;
                case Frame.TYPE_UPDATE_STATUS_RESPONSE: {
                    ResponseSetStatus r = (ResponseSetStatus)frame;
                    mResponseStatus = r;
                    EventSetStatus event = new EventSetStatus(r);
                    mBus.post(event);
                }
                break;
                case Frame.TYPE_SEND_COMMANDS_RESPONSE: {
                    EventCommandsSent event = new EventCommandsSent();
                    mBus.post(event);
                }
                break;
                case Frame.TYPE_EXECUTE_FUNCTION_RESPONSE: {
                    AndroidUtils.log("function execution confirmed");
                }
                break;

            }
        }

        public boolean isWaitingForResponse = false;

        /**
         * stops the sync only while this loop's thread is the current one, not one that connect() started after it
         */
        private void disconnect(int stopReason, boolean silent) {
            if (threadSync == Thread.currentThread())
                SyncMachine.this.disconnect(stopReason, silent);
        }
    }


    public void actionClickFunctionButton(int number) {
        RequestExecuteFunction r = new RequestExecuteFunction();
        r.number = (byte)number;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionEscape() {
        RequestSetAction r = new RequestSetAction();
        r.action = RequestSetAction.ACTION_ESC;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionPause() {
        RequestSetAction r = new RequestSetAction();
        r.action = RequestSetAction.ACTION_PAUSE;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionResume() {
        RequestSetAction r = new RequestSetAction();
        r.action = RequestSetAction.ACTION_RESUME;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionMoveStart(int direction, int speed) {
        RequestSetMoveState r = new RequestSetMoveState();
        r.state = RequestSetMoveState.STATE_MOVE;
        r.direction = (byte)direction;
        r.speed = (byte)speed;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionMoveStop() {
        RequestSetMoveState r = new RequestSetMoveState();
        r.state = RequestSetMoveState.STATE_STOP;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionSendCommands(Activity syncActivity) {
        String filename = "";
        Program p = Program.mProgram;
        if (p == null) {
            String programName = Prefs.getLastProgramName();
            String oldfilenameWithPath = AndroidUtils.getFilePath(programName, syncActivity);

            p = Program.initProgram(programName, oldfilenameWithPath, syncActivity);
        }

        // Nothing is queued when there is no program, the program has no commands, or the sync is
        // not running.
        if (p ==null || p.mCommands.size() == 0 || !isSyncRunning())
            return;

        String body = p.getCommandsAsString();
        // The filename stays empty unless the program's file name passes Utils.isGoodString.
        if (Utils.isGoodString(p.mFileName))
            filename = p.mFileName;

        actionSendCommands(filename, body);
    }

    public void actionSendCommands(String filename, String body) {
        RequestSendCommands r = new RequestSendCommands();
        r.mFilename = filename;
        r.mBody = body;
        r.prepareToSend(0);
        outputFrames.add(r);
    }

    public void actionDismissMessageBox(byte resultId, RequestShowMessageBox mRequest) {
        ResponseShowMessageBox r = new ResponseShowMessageBox();
        r.responseId = resultId;
        // The answer reuses the req_id of the message box request it dismisses.
        r.prepareToSend(mRequest.mHeader.req_id);
        outputFrames.add(r);
    }

    public void postEvent(Object event) {
        if (mBus != null) mBus.post(event);
    }

    public void postEventSyncStateUpdate() {
        postEventSyncStateUpdate(0);
    }

    public void postEventError(ResponseError error) {
        EventError event = new EventError();
        event.error = error;
        postEvent(event);
    }

    public void postEventSyncStateUpdate(int aReason) {
        EventConnectionUpdated event = new EventConnectionUpdated();
        event.reason = aReason;
        postEvent(event);
    }

    /**
     * starts a new sync thread, silently stopping a running one first
     *
     * @return true if a running sync was stopped
     */
    public boolean connect() {
        isTryingToConnect = true;

        // Reset before the new thread starts, so nothing is sent until HELLO and GET_VERSION
        // arrive on this connection.
        wasHelloReceived = wasVersionReceived = false;

        // Stops the previous loop silently, before threadSync is reassigned. After reassignment,
        // the old loop's identity check fails and its own disconnect calls do nothing.
        boolean wasStopped = disconnect(0, true);

        threadSync = new Thread(new RunLoop());

        // Frames queued for the old connection must not be sent on the new one, so the queue is
        // emptied before start().
        clearMachine();

        threadSync.start();

        postEventSyncStateUpdate();

        return wasStopped;
    }

    /**
     * it just sets the boolean flag and leaves the thread to finish itself
     *
     * @return true if it was connected and we are in a process of disconnection right now
     */
    public boolean disconnect(int stopReason, boolean silent) {

        boolean wasConnected = false;

        isTryingToConnect = false;

        // clean the queue and the received state
        clearMachine();

        // When no sync is running, nothing is posted even if silent is false, and the method
        // returns false.
        if (isSyncRunning()) {

            // signal stop to the loop
            mRun = false;


            wasConnected = true;

            AndroidUtils.log("stopping...reason %d", stopReason);

            /**
             * update the interfaces
             */
            if (!silent)
                postEventSyncStateUpdate(stopReason);

        }

        return wasConnected;
    }

    /**
     * reset the state of the machine
     */
    protected void clearMachine() {
        outputFrames.clear();
        mRequestSetFunction = null;
        mResponseStatus = null;
        mRequestSetSpeeds = null;
    }

    /**
     * Post-increment, so the first call returns 0. The counter is static and shared by all
     * instances.
     */
    public static int getNextId() {
        return lastReqId++;
    }


}
