package edu.calvevio.cpof;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.transport.http.CommonsHTTPSender;

class PASSClientConfig
    extends SimpleProvider
{

    public PASSClientConfig()
    {
        // Both schemes use CommonsHTTPSender, so its static compression flag applies to each.
        deployTransport("http", new SimpleTargetedChain(new CommonsHTTPSender()));
        deployTransport("https", new SimpleTargetedChain(new CommonsHTTPSender()));
    }
}
