package edu.calvevio.cpof;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.transport.http.CommonsHTTPSender;

class PASSClientConfig
    extends SimpleProvider
{

    public PASSClientConfig()
    {
        // Both schemes use CommonsHTTPSender, which gzips a request when the call asks for it.
        deployTransport("http", new SimpleTargetedChain(new CommonsHTTPSender()));
        deployTransport("https", new SimpleTargetedChain(new CommonsHTTPSender()));
    }
}
