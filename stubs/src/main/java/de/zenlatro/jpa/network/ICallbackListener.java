// Stand-in for the platform's callback listener (not the platform's code).
package de.zenlatro.jpa.network;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Collection;

public interface ICallbackListener {
    void OnClassStateChanged(Collection<String> klasse);

    void OnObjectStateChanged(Collection<ZenlatroUID> uid);

    void OnObjectDeletedChanged(Collection<ZenlatroUID> uid);

    void OnObjectLockChanged(Collection<ZenlatroUID> lock_list, boolean lock);

    void OnCallbackMessage(Collection<String> messages);
}
