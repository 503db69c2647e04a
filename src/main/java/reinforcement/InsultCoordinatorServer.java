package reinforcement;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;

public class InsultCoordinatorServer extends UnicastRemoteObject implements InsultCoordinator
{
	/**
	 * Duplicates are kept, so registering the same name and host twice adds two entries.
	 */
	private ArrayList<String> participants;
	public InsultCoordinatorServer() throws RemoteException
	{
		participants = new ArrayList<String>();
	}
	@Override
	public synchronized String[] getParticpants() throws RemoteException {
		// Copies the list into an array sized to its current length, in registration order;
		// entries ["a@h1","b@h2"] give a two-element array.
		String[] ret = new String[participants.size()];
		Iterator<String> iter = participants.iterator();
		int i = 0;
		while(iter.hasNext()){
			ret[i] = iter.next(); i++;
		}
		return ret;
	}

	@Override
	public synchronized void register(String objName, String hostname) throws RemoteException {
		participants.add(objName+"@"+hostname );
	}

	@Override
	public synchronized void remove(String objName, String hostname) throws RemoteException {
		// Removes only the first entry equal to the rebuilt string; a pair that was never
		// registered leaves the list unchanged.
		participants.remove(objName+"@"+hostname);
	}
	
	// main method instantiates an insult-coordinator object and
	// binds it to the rmi namespace
	public static void main(String[] args)
	{
		try
    	{
	    	System.out.println("Setting security manager");
    		System.setSecurityManager (new RMISecurityManager() );
			System.out.println("Creating Participant object");
			InsultCoordinator p = new InsultCoordinatorServer();
			InetAddress me = InetAddress.getLocalHost();
			String name = "rmi://"+me.getHostName()+"/InsultCoordinator";
			System.out.println("Binding object into namespace as "+name);
			// rebind replaces any object already bound under this name.
			Naming.rebind( name, p );
		}
    	catch (RemoteException e)
    	{
    		e.printStackTrace();
    	}
		catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
