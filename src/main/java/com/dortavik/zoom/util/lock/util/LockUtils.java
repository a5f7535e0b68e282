/*
 * Builds lowercase lock names from a service name, entity kind and id, and runs a caller's
 * function while holding a ZLock. executeWithLock reads wait and lease times from the given config
 * map, passes them to tryLock, applies the function with the lock, and releases the lock in a
 * finally block whether the function returns or throws.
 */
package com.dortavik.zoom.util.lock.util;

import static com.dortavik.zoom.util.lock.constants.LockUtilityConstants.ERROR_IN_ACQUIRE_LOCK;

import com.dortavik.zoom.util.configUtility.enums.AppConfig;
import com.dortavik.zoom.util.configUtility.exception.ZoomConfigException;
import com.dortavik.zoom.util.lock.api.ZLock;
import com.dortavik.zoom.util.lock.enums.LockEntityName;
import com.dortavik.zoom.util.lock.enums.LockUtilityConfig;
import com.dortavik.zoom.util.lock.exception.ZoomLockException;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.validation.constraints.NotBlank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

public final class LockUtils {

    private static final Logger log = LoggerFactory.getLogger(LockUtils.class);

    public static String getLockName(@NotBlank String serviceName, @NonNull LockEntityName lockEntityName,
                                     @NonNull String lockEntityId){
        // Parts are joined with "-" and lowercased in the root locale, so "Billing" and id
        // "AB1" give "billing-<entity name>-ab1"; ids differing only in case share a name.
        return String.join("-", serviceName, lockEntityName.name(), lockEntityId).toLowerCase(Locale.ROOT);
    }

    public static <R> R executeWithLock(ZLock lock, Map<AppConfig, String> configMap,
                                        Function<ZLock, ? extends R> function) throws ZoomLockException {
        long waitTimeMillis, leaseTimeMillis;
        try {
            waitTimeMillis = LockUtilityConfig.WAIT_TIME_MILLIS.fetchValue(configMap, Long.class);
            leaseTimeMillis = LockUtilityConfig.LEASE_TIME_MILLIS.fetchValue(configMap, Long.class);
        } catch (ZoomConfigException e) {
            throw new ZoomLockException(String.format(ERROR_IN_ACQUIRE_LOCK, e.getMessage()), e);
        }

        // tryLock sits outside the try block, so an exception from it skips the unlock in finally.
        lock.tryLock(waitTimeMillis, leaseTimeMillis);

        log.info("ACQUIRED LOCK.");

        try {
            log.info("EXECUTING FUNCTION.");
            // The function's result reaches the caller only after unlock has run.
            return function.apply(lock);
        } finally {
            lock.unlock();
            log.info("RELEASED LOCK.");
        }
    }

    /**
     * Throwing here also stops instantiation through reflection.
     */
    private LockUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
