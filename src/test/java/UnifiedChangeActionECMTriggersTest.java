import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import matrix.db.Context;

public class UnifiedChangeActionECMTriggersTest {
	private final UnifiedChangeActionECMTriggers_mxJPO jpo = new UnifiedChangeActionECMTriggers_mxJPO();

	@Test
	public void checkIfCaIsOnHold() throws Exception {
		Context ctx = Db.open("[ca1]", "type=Change Action", "current=On Hold", "[ca2]", "type=Change Action", "current=In Work");
		assertEquals(1, jpo.checkIfCaIsOnHold(ctx, new String[] { "ca1" }));
		assertEquals(Arrays.asList(Db.notice("UnifiedChangeMgt.Notice.CaOnHold")), ctx.getMessages());
		ctx.getMessages().clear();
		assertEquals(0, jpo.checkIfCaIsOnHold(ctx, new String[] { "ca2" }));
		assertEquals(Collections.emptyList(), ctx.getMessages());
	}
}
