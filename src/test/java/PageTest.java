import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A test class whose tests share one page and one connection.
 */
public abstract class PageTest {

	/**
	 * Shared by every test of the class, so each test uses control ids of its own.
	 */
	static AmberClient client;

	@BeforeAll
	static void open() throws Exception {
		client = AmberClient.open();
	}

	@AfterAll
	static void close() throws Exception {
		client.close();
	}
}
