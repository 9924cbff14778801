// Stand-in for the platform's message listener (not the platform's code).
package de.zenlatro.jpa.network;

import de.zenlatro.jpa.network.helper.DataInfo;

public interface IMessageListener {
    DataInfo GetMessage(String message, DataInfo data) throws Exception;
}
