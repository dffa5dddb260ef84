package org.braretro.service;

import java.util.Optional;

/**
 * Provides instances of services by their type.
 */
public interface ServiceProvider {

    /**
     * Gets an optional instance of the service of the given type.
     *
     * @param serviceType The type of the service instance.
     * @param <T> The service type.
     * @return An optional instance of the service of type <code>serviceType</code>.
     */
    <T> Optional<T> getService(Class<T> serviceType);
}
