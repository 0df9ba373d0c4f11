/*
 * Gives Axis client calls the engine configuration of PASSClientConfig, so HTTP and HTTPS requests
 * use its CommonsHTTPSender chains; no server configuration is supplied.
 */
package edu.calvevio.cpof;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;

public class PASSEngineConfigurationFactory
    implements EngineConfigurationFactory
{

    public PASSEngineConfigurationFactory()
    {
    }

    public static EngineConfigurationFactory newFactory(Object param)
    {
        // The argument is ignored, and each call builds a new factory.
        return new PASSEngineConfigurationFactory();
    }

    public EngineConfiguration getClientEngineConfig()
    {
        return new PASSClientConfig();
    }

    public EngineConfiguration getServerEngineConfig()
    {
        return null;
    }
}
