/*
 * Runs the coordinator and participants as separate JVMs and checks them through the coordinator
 * stub and each child's log file. The setup starts rmiregistry, then the coordinator server, and
 * looks up its stub. The tests share the host name, the stub and the map of started processes.
 * Helpers poll repeatedly until a log line or check appears, and the after-class hook destroys
 * every process.
 */
package reinforcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the JDK's rmiregistry, the coordinator and participants as the README does, each in a JVM of its own.
 */
public class InsultJobsTest
{
	/**
	 * Keys every child so stopAll can destroy it; the value is its log file, null for the
	 * registry, whose output is inherited, so await must never be given the registry.
	 */
	private static final Map<Process, File> started = new HashMap<>();
	private static String host;
	private static Process coordinatorServer;
	private static InsultCoordinator coordinator;

	@BeforeClass
	public static void startRegistryAndCoordinator() throws Exception
	{
		// Registered entries are "name@host", built from this host name.
		host = InetAddress.getLocalHost().getHostName();
		ProcessBuilder registry = new ProcessBuilder(System.getProperty("java.home") + "/bin/rmiregistry");
		// Lets the registry load the remote interfaces of objects bound into it.
		registry.environment().put("CLASSPATH", "target/classes");
		started.put(registry.inheritIO().start(), null);
		// list() throws until the registry accepts connections; eventually swallows those failures
		// except on its last attempt.
		eventually("the registry", () -> LocateRegistry.getRegistry(Registry.REGISTRY_PORT).list() != null);
		coordinatorServer = start("InsultCoordinatorServer");
		// The assignment inside the check stores the stub every test uses.
		eventually("the coordinator", () -> (coordinator = (InsultCoordinator) Naming.lookup("rmi://localhost/InsultCoordinator")) != null);
	}

	@AfterClass
	public static void stopAll()
	{
		started.keySet().forEach(Process::destroy);
	}

	@Test
	public void coordinatorKeepsEntriesInOrderAndRemovesTheFirstEqualOne() throws Exception
	{
		await(coordinatorServer, "Setting security manager");
		await(coordinatorServer, "Binding object into namespace as rmi://" + host + "/InsultCoordinator");
		// Earlier tests may leave entries behind, such as alice, so only the slice after before is
		// compared.
		int before = entries().size();
		coordinator.register("a", "h1");
		coordinator.register("b", "h2");
		coordinator.register("a", "h1");
		assertEquals(List.of("a@h1", "b@h2", "a@h1"), entries().subList(before, before + 3));
		coordinator.remove("a", "h1");
		// Matches no entry, so [a@h1, b@h2, a@h1] becomes [b@h2, a@h1] by the first remove alone.
		coordinator.remove("a", "h2");
		List<String> after = entries();
		assertEquals(List.of("b@h2", "a@h1"), after.subList(before, after.size()));
		coordinator.remove("b", "h2");
		coordinator.remove("a", "h1");
	}

	@Test
	public void participantInsultsAnotherAndLeavesOnInputThatIsNoNumber() throws Exception
	{
		Process alice = start("Participant", "alice");
		await(alice, "Whom do you want to insult?");
		Process bob = start("Participant", "bob");
		await(bob, "Whom do you want to insult?");
		List<String> listed = entries();
		assertTrue(listed.contains("bob@" + host));
		// Bob's menu numbers entries by their position in the coordinator's list.
		int index = listed.indexOf("alice@" + host);
		await(bob, index + ") alice@" + host);
		Writer in = new OutputStreamWriter(bob.getOutputStream());
		// Selects alice, sends the insult, then gives a non-number, after which bob is expected to
		// deregister.
		in.write(index + "\nyou fool\nbye\n");
		in.flush();
		await(alice, "Insult received: you fool");
		await(bob, "Sent 'you fool' to alice@" + host);
		eventually("bob's removal", () -> !entries().contains("bob@" + host));
	}

	@Test
	public void participantWithoutOneNamePrintsUsageAndExits() throws Exception
	{
		Process participant = start("Participant");
		// Waits for the exit code before reading the log.
		assertEquals(1, participant.waitFor());
		await(participant, "Usage: Participant participant-name");
	}

	@Test
	public void participantPrintsTheLookupsExceptionWithNoCoordinator() throws Exception
	{
		// Makes the participant's lookup fail. The finally block rebinds the same stub, since
		// other tests may run afterwards.
		Naming.unbind("rmi://localhost/InsultCoordinator");
		try {
			await(start("Participant", "carol"), "java.rmi.NotBoundException: InsultCoordinator");
		}
		finally {
			Naming.rebind("rmi://localhost/InsultCoordinator", coordinator);
		}
	}

	private static List<String> entries() throws Exception
	{
		return List.of(coordinator.getParticpants());
	}

	/** Runs a main of this package in a JVM of its own with the project's policy. */
	private static Process start(String main, String... args) throws IOException
	{
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Djava.security.policy=insult.policy", "-cp", "target/classes", "reinforcement." + main));
		command.addAll(List.of(args));
		File out = File.createTempFile(main, ".log");
		out.deleteOnExit();
		// Stderr is merged so exception traces reach the log that await reads.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		started.put(process, out);
		return process;
	}

	private static void await(Process process, String text) throws Exception
	{
		eventually(text, () -> Files.readString(started.get(process).toPath()).contains(text));
	}

	/** Repeats the check until it holds, for ten seconds at most. */
	private static void eventually(String what, Callable<Boolean> check) throws Exception
	{
		// i counts attempts; 51 tries, 200 ms apart, give about ten seconds. On the last try a
		// false check fails, and an exception is rethrown.
		for (int i = 0; ; i++) {
			try {
				if (check.call()) {
					return;
				}
				if (i == 50) {
					throw new AssertionError("timed out waiting for " + what);
				}
			}
			catch (Exception e) {
				if (i == 50) {
					throw e;
				}
			}
			Thread.sleep(200);
		}
	}
}
