/*
 * Produces IDs as radix-36 strings built from the current time in milliseconds, a per-host number
 * and a shared counter. The enum singleton needs init called before generateId, which throws
 * otherwise. init derives the host number from the last four bytes of the host name and stores it
 * in machineIdentify. The counter is static, starts at a random value and is shared by every call,
 * so IDs from the same millisecond on one host differ in their counter part. encode packs the
 * three values into 16 bytes and renders them as one big integer.
 */
package org.tellerix.avatar.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum IDUtil
{

    instance;

    private static final Logger log = LoggerFactory.getLogger(IDUtil.class);

    /**
     * Set only after machineIdentify is computed. It guards generateId and makes repeated init
     * calls return early.
     */
    private boolean initialized = false;

    private int machineIdentify;
    /**
     * getAndIncrement wraps from Integer.MAX_VALUE to Integer.MIN_VALUE instead of failing.
     */
    private static final AtomicInteger NEXT_COUNTER = new AtomicInteger(new SecureRandom().nextInt());


    public void init() {
        if (initialized) {
            return;
        }

        machineIdentify = createMachineIdentifier();
        log.info("machineIdentify: " + machineIdentify);
        initialized = true;
    }


    private static int createMachineIdentifier() {
        String machineName;
        try {
            // A failure here leaves init as a RuntimeException, so the enum stays uninitialized.
            machineName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            throw new RuntimeException("Failed to get host name", e);
        }

        if (machineName == null || machineName.isEmpty()
                || machineName.getBytes().length <= 3) {
            // prefix short host names so at least four bytes are available
            machineName = "dolphin-service-" + machineName;
        }
        log.info("machine name: " + machineName);
        // getBytes uses the platform default charset, so the same name can give different bytes on
        // hosts with different default encodings.
        byte[] bytes = machineName.getBytes();
        log.info("machine name last four bytes: ");
        for (int i = bytes.length - 4; i < bytes.length; i++) {
            log.info("" + bytes[i]);
        }

        // pack the last four bytes of the machine name into an int
        int machinePiece = 0;
        // Big-endian order: a name ending in the ASCII letters abcd gives 0x61626364.
        machinePiece = machinePiece | bytes[bytes.length - 1];
        machinePiece = machinePiece | (bytes[bytes.length - 2] << 8);
        machinePiece = machinePiece | (bytes[bytes.length - 3] << 16);
        machinePiece = machinePiece | (bytes[bytes.length - 4] << 24);


        return machinePiece;
    }

    private static short createProcessIdentifier() {
        short processId;
        try {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            if (processName.contains("@")) {
                processId = (short) Integer.parseInt(processName.substring(0, processName.indexOf('@')));
            } else {
                processId = (short) ManagementFactory.getRuntimeMXBean().getName().hashCode();
            }
        } catch (Throwable t) {
            processId = (short) new SecureRandom().nextInt();
            log.error("Failed to get process identifier from JMX, using random number instead", t);
        }
        return processId;
    }

    /**
     * generate an id from the current time, the machine identifier and a counter
     *
     * @return id in radix 36
     */
    public String generateId() {
        if (!initialized) {
            throw new RuntimeException("IDUtil has not be initialized yet.");
        }

        // Concurrent callers each get a distinct counter value, since the increment is atomic,
        // until the counter wraps.
        int count = NEXT_COUNTER.getAndIncrement();
        return encode(System.currentTimeMillis(), machineIdentify, count);
    }


    private static String encode(long timestamp, int machineIdentifier, int counter) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        try {
            // The layout is 8 bytes of timestamp, 4 of machine id and 4 of counter, all
            // big-endian, 16 bytes in total. BigInteger reads them as a signed two's-complement
            // number, which is non-negative while the timestamp is.
            os.writeLong(timestamp);
            os.writeInt(machineIdentifier);
            os.writeInt(counter);
            os.flush();
            BigInteger result = new BigInteger(bos.toByteArray());
            // radix : 36 (alpha + numeric == 26 + 10)
            return result.toString(36);
        } catch (IOException e) {
            log.error("Fail to encode request id", e);
            // Falls back to the timestamp alone in radix 36, without the machine and counter
            // parts.
            return Long.toString(timestamp, 36);
        }
    }

}
