// Stand-in for ISNetworks' JCE provider, a third-party library that no registry serves.
// It registers under its own name and holds no algorithms: RSA comes from the JDK's providers.
package com.isnetworks.provider.jce;

import java.security.Provider;

public class ISNetworksProvider extends Provider
{
  public ISNetworksProvider()
  {
    super("ISNetworks", "1.0", "Stand-in provider with no algorithms of its own");
  }
}
