package reinforcement;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A participant's remote interface: other participants call it to insult it.
 */
public interface InsultReceiver extends Remote
{
	void receiveInsult(String insult) throws RemoteException;
}
