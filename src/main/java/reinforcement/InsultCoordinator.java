package reinforcement;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The coordinator's remote interface: keeps the participants as "name@host" entries.
 */
public interface InsultCoordinator extends Remote
{
	String[] getParticpants() throws RemoteException;

	void register(String objName, String hostname) throws RemoteException;

	void remove(String objName, String hostname) throws RemoteException;
}
