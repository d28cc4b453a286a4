// Stand-in for the MAMI client library: the request that lists the installed plugins.
package com.exalead.mercury.mami.master.v10;

import java.io.Serializable;

public class ListPlugins implements Serializable {
}
