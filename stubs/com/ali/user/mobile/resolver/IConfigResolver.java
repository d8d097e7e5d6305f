// Stand-in for the login SDK's com.ali.user.mobile.resolver.IConfigResolver: reads one server
// switch (config value) by key.
package com.ali.user.mobile.resolver;

public interface IConfigResolver {
    String getConfig(String key);
}
