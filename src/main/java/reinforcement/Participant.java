package reinforcement;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import utils.SimpleKeyboardInput;

public class Participant extends UnicastRemoteObject implements InsultReceiver {

	public Participant() throws RemoteException {
		super();
	}

	@Override
	public void receiveInsult(String insult) throws RemoteException {
		// Called remotely by another participant and printed on this process's console.
		System.out.println("Insult received: "+insult);
	}

	public static void main(String[] args) {
		String myName = null; String coordinatorHost = "localhost";
		// Exactly one argument, the name to bind and register under, is accepted; any other count
		// prints usage and exits.
		if( args.length == 1 ){
			myName = args[0];
		}
		else {
			System.out.println("Usage: Participant participant-name");
			System.exit(1);
		}
		InsultCoordinator coordinator = null;
		InetAddress me = null;
		Participant p = null;
		String name = null;
		try {
			String coordinatorName = "rmi://"+coordinatorHost+"/InsultCoordinator";
			coordinator = (InsultCoordinator) Naming.lookup(coordinatorName);
			System.out.println("Setting security manager");
	    	System.setSecurityManager (new RMISecurityManager() );
			System.out.println("Creating Participant object");
			p = new Participant();
			me = InetAddress.getLocalHost();
			name = "rmi://"+me.getHostName()+"/"+myName;
			System.out.println("Binding object into namespace as "+name);
			Naming.rebind( name, p );
			// The same getHostName value used in the bound URL is registered, so other
			// participants rebuild exactly that URL.
			coordinator.register(myName, me.getHostName());
			while( true )
			{
				// The list is fetched again on each pass, so participants added or removed since
				// the last pass show up.
				String[] particpants = coordinator.getParticpants();
				System.out.println("Whom do you want to insult?");
				for(int i = 0; i < particpants.length; i++){
					System.out.println(i+") "+particpants[i]);	
				}
				System.out.print(">");
				String insultee = SimpleKeyboardInput.readLine();
				// Input must be one of the listed indexes; anything else throws an exception not
				// caught here, and main ends after the finally block.
				int index = Integer.parseInt(insultee);
				System.out.print("Enter insult: ");
				String insult = SimpleKeyboardInput.readLine();
				int separator = particpants[index].indexOf('@');
				if( separator != -1 ){
					String objName = particpants[index].substring(0, separator);
					String hostname = particpants[index].substring(separator+1);
					String insulteeName = "rmi://"+hostname+"/"+objName;
					System.out.println("Looking up: "+insulteeName);
					InsultReceiver ir = (InsultReceiver)Naming.lookup(insulteeName); 
					ir.receiveInsult(insult);
					System.out.println("Sent '"+insult+"' to "+particpants[index]);
				}
				else {
					System.out.println("Invalid participant name: missing '@'");
				}
			}
		}
		catch (RemoteException e) {
    		e.printStackTrace();
    	} 
		catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (NotBoundException e) {
			e.printStackTrace();
		}
		finally
		{
			try{
				// The exported object is released first, so the JVM can exit; the same name and host
				// as at registration are passed, so the coordinator finds the matching entry and the
				// binding goes too; any exception here is ignored.
				UnicastRemoteObject.unexportObject(p, true);
				coordinator.remove(myName, me.getHostName());
				Naming.unbind(name);
			}
			catch(Exception ex){
				//do nothing
			}
		}
	}
}
