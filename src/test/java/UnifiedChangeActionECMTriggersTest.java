/*
 * JUnit tests for the trigger methods of UnifiedChangeActionECMTriggers_mxJPO. Each test builds
 * its own small database with Db.open, where the lines after a "[id]" line describe that object.
 * It then calls one method per case and checks the returned code (0 to pass, 1 to block) or a
 * thrown exception. It also reads changed values back with Context.get and compares the notices
 * and mails the context collected. Messages pile up across calls on one Context, so a single
 * getMessages assertion after several calls checks every call's notices in call order. A fresh
 * Context starts with none.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;

import org.junit.Test;

import matrix.db.Context;

public class UnifiedChangeActionECMTriggersTest {
	/**
	 * Placed after an object's header line, this marks that object as a change action.
	 */
	private static final String CA = "type=Change Action";
	/**
	 * The bundle name passed to the methods that take one as an argument. It is the same bundle
	 * Db.text reads the expected texts from.
	 */
	private static final String BUNDLE = "emxEnterpriseChangeMgtStringResource";
	private final UnifiedChangeActionECMTriggers_mxJPO jpo = new UnifiedChangeActionECMTriggers_mxJPO();

	@Test
	public void checkRealizedFrozenOrApproved() throws Exception {
		// ca1 proposes p1 (FROZEN) and realizes p2 (RELEASED), whose Mirror is p1, a proposed
		// object of ca1. ca2 realizes p1 and p3 (IN_WORK, named Bolt). ca3 realizes "gone", which
		// has no block of its own. ca4 realizes p2, but p2's mirror p1 is not on ca4.
		Context ctx = Db.open("[ca1]", CA, "from[Proposed]=p1", "from[Realized]=p2", "[p1]", "current=FROZEN",
				"[p2]", "current=RELEASED", "from[Mirror]=p1", "[ca2]", CA, "from[Realized]=p1,p3",
				"[p3]", "name=Bolt", "current=IN_WORK", "[ca3]", CA, "from[Realized]=gone", "[ca4]", CA, "from[Realized]=p2");
		// The only case expected to pass: every realized object is frozen or released, and the
		// mirror is on the same change.
		assertEquals(0, jpo.checkRealizedFrozenOrApproved(ctx, Db.args("ca1")));
		// Fails on p3 still being IN_WORK. The expected notice names the object by its name, Bolt.
		assertThrows(Exception.class, () -> jpo.checkRealizedFrozenOrApproved(ctx, Db.args("ca2")));
		// A realized id with no object behind it must throw and show ObjectNotAccesible.
		assertThrows(Exception.class, () -> jpo.checkRealizedFrozenOrApproved(ctx, Db.args("ca3")));
		assertThrows(Exception.class, () -> jpo.checkRealizedFrozenOrApproved(ctx, Db.args("ca4")));
		// No notice is expected from ca1. The two detailed notices end with a newline and the
		// ObjectNotAccesible one does not, so the strings must match exactly, order included.
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ProposedRealizedNotInFrozenStateDetailed", "Bolt") + "\n",
				Db.notice("UnifiedChangeMgt.Notice.ObjectNotAccesible"),
				Db.notice("UnifiedChangeMgt.Notice.MirrorObjectNotAssociatedDetailed", "p1") + "\n"), ctx.getMessages());
	}

	@Test
	public void checkForReviewersOrRouteTemplate() throws Exception {
		// ca1 has only a reviewer, ca2 only a route template, ca3 neither. Either link alone is
		// enough to pass; having none gives 1.
		Context ctx = Db.open("[ca1]", CA, "from[Reviewer]=bob", "[ca2]", CA, "from[Route Template]=rt1", "[ca3]", CA);
		assertEquals(0, jpo.checkForReviewersOrRouteTemplate(ctx, Db.args("ca1")));
		assertEquals(0, jpo.checkForReviewersOrRouteTemplate(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkForReviewersOrRouteTemplate(ctx, Db.args("ca3")));
	}

	/**
	 * ca1 is standalone (no to[Change Action]). ca2 hangs under co1 in state1 and ca3 under co2 in
	 * state2, so one fixture covers the standalone, passing and blocking cases.
	 */
	private static Context changeOrders(String state1, String state2) throws Exception {
		return Db.open("[ca1]", CA, "[ca2]", CA, "to[Change Action]=co1", "[ca3]", CA, "to[Change Action]=co2",
				"[co1]", "type=Change Order", "current=" + state1, "[co2]", "type=Change Order", "current=" + state2);
	}

	@Test
	public void checkCoStatusOrStandaloneInWork() throws Exception {
		// co1 Approved lets ca2 pass, while co2 in Prepare must block ca3.
		Context ctx = changeOrders("Approved", "Prepare");
		assertEquals(0, jpo.checkCoStatusOrStandaloneInWork(ctx, Db.args("ca1")));
		assertEquals(0, jpo.checkCoStatusOrStandaloneInWork(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkCoStatusOrStandaloneInWork(ctx, Db.args("ca3")));
	}

	@Test
	public void checkCoStatusOrStandaloneApproved() throws Exception {
		// Same layout as the In Work check, but here a change order still In Approval blocks ca3.
		Context ctx = changeOrders("Approved", "In Approval");
		assertEquals(0, jpo.checkCoStatusOrStandaloneApproved(ctx, Db.args("ca1")));
		assertEquals(0, jpo.checkCoStatusOrStandaloneApproved(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkCoStatusOrStandaloneApproved(ctx, Db.args("ca3")));
	}

	@Test
	public void checkAtLeastOneRealizedOrProposed() throws Exception {
		// ca1 has only a proposed object. ca2 realizes p1 and p2 with p1 transferred, which leaves
		// p2. ca3 realizes only p1, which is also transferred, so nothing counts and only ca3
		// should give 1 and the notice.
		Context ctx = Db.open("[ca1]", CA, "from[Proposed]=p1", "[ca2]", CA, "from[Realized]=p1,p2", "from[Transferred]=p1",
				"[ca3]", CA, "from[Realized]=p1", "from[Transferred]=p1");
		assertEquals(0, jpo.checkAtLeastOneRealizedOrProposed(ctx, Db.args("ca1")));
		assertEquals(0, jpo.checkAtLeastOneRealizedOrProposed(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkAtLeastOneRealizedOrProposed(ctx, Db.args("ca3")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.AtLeastOneProposedOrRealizedNeeded")), ctx.getMessages());
	}

	@Test
	public void createAndStartRouteFromTemplateOrReviewers() throws Exception {
		// ca1 has both a reviewer (bob) and a template rt1, whose Route Node is carol. Both people
		// have Person blocks so they can be connected.
		Context ctx = Db.open("[ca1]", CA, "from[Reviewer]=bob", "from[Route Template]=rt1", "[rt1]", "from[Route Node]=carol",
				"[bob]", "type=Person", "[carol]", "type=Person");
		assertEquals(0, jpo.createAndStartRouteFromTemplateOrReviewers(ctx, Db.args("ca1")));
		// Only one route is expected, so from[Route] yields a single id that can be used directly.
		String route = ctx.get("ca1", "from[Route]");
		// The new route must list the direct reviewer first and then the template's nodes, joined
		// as "bob,carol". Its purpose is expected to be Approval.
		assertEquals(asList("Route", "In Process", "Approval", "bob,carol"), asList(ctx.get(route, "type"),
				ctx.get(route, "current"), ctx.get(route, "attribute[Route Base Purpose]"), ctx.get(route, "from[Route Node]")));
	}

	@Test
	public void stopRouteAtCADemote() throws Exception {
		// Only the route in In Process is expected to change. The Complete route r2 must keep its
		// state.
		Context ctx = Db.open("[ca1]", CA, "from[Route]=r1,r2", "[r1]", "current=In Process", "[r2]", "current=Complete");
		assertEquals(0, jpo.stopRouteAtCADemote(ctx, Db.args("ca1")));
		assertEquals(asList("Stopped", "Complete"), asList(ctx.get("r1", "current"), ctx.get("r2", "current")));
	}

	@Test
	public void checkAllRoutesAreCompleted() throws Exception {
		Context ctx = Db.open("[ca1]", CA, "from[Route]=r1", "[r1]", "current=Complete", "[ca2]", CA, "from[Route]=r1,r2",
				"[r2]", "current=In Process");
		// Arguments: the change, two positions this check does not read in the expected results,
		// the notice key, and the bundle. ca1's single route is Complete, so no notice is
		// expected.
		assertEquals(0, jpo.checkAllRoutesAreCompleted(ctx, Db.args("ca1", "-", "-", "UnifiedChangeMgt.Notice.CaOnHold", BUNDLE)));
		assertEquals(Collections.emptyList(), ctx.getMessages());
		// ca2 still has r2 In Process. The method still returns 0 but shows the notice named by
		// the fourth argument from the bundle in the fifth.
		assertEquals(0, jpo.checkAllRoutesAreCompleted(ctx, Db.args("ca2", "-", "-", "UnifiedChangeMgt.Notice.CaOnHold", BUNDLE)));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.CaOnHold")), ctx.getMessages());
	}

	@Test
	public void checkForLastCA() throws Exception {
		// co1, owned by olga, is In Work with two change actions. ca1 is Complete and ca2 still In
		// Work.
		Context ctx = Db.open("[co1]", "type=Change Order", "current=In Work", "owner=olga", "from[Change Action]=ca1,ca2",
				"[ca1]", CA, "current=Complete", "to[Change Action]=co1", "[ca2]", CA, "current=In Work", "to[Change Action]=co1");
		String[] args = Db.args("ca1", "UnifiedChangeMgt.Notice.CaOnHold", "UnifiedChangeMgt.Notice.CaCrOnly", BUNDLE);
		// ca2 is still open, so ca1 is not the last one: co1 must stay In Work and no mail is
		// sent.
		assertEquals(0, jpo.checkForLastCA(ctx, args));
		assertEquals("In Work", ctx.get("co1", "current"));
		// Changing ca2 in the in-memory Context makes ca1 the last open change action for the
		// second call.
		ctx.set("ca2", "current", "Cancelled");
		assertEquals(0, jpo.checkForLastCA(ctx, args));
		assertEquals("In Approval", ctx.get("co1", "current"));
		// A single recipient proves only the second call mailed the change order's owner.
		assertEquals(asList("olga"), Db.recipients(ctx));
	}

	@Test
	public void checkReviewersAndBaseline() throws Exception {
		// The schema sets the baseline to Contributor. bob has Role Author and rita Reader. ca1
		// has only bob, ca2 no reviewers, ca3 both.
		Context ctx = Db.open("[schema]", "ChangeOwnerBaselineExpression=Contributor", "[ca1]", CA, "from[Reviewer]=bob",
				"[ca2]", CA, "[ca3]", CA, "from[Reviewer]=bob,rita", "[bob]", "attribute[Role]=Author", "[rita]", "attribute[Role]=Reader");
		assertEquals(0, jpo.checkReviewersAndBaseline(ctx, Db.args("ca1")));
		// A change action with no reviewers fails as well.
		assertEquals(1, jpo.checkReviewersAndBaseline(ctx, Db.args("ca2")));
		// Adding rita, whose Role is Reader, makes the check fail even though bob alone passes.
		assertEquals(1, jpo.checkReviewersAndBaseline(ctx, Db.args("ca3")));
	}

	@Test
	public void checkIfCaIsOnHold() throws Exception {
		// ca1 is On Hold and ca2 In Work. ca3 is in Prepare under a Change Request cr1, which is
		// expected to block with the CaCrOnly notice.
		Context ctx = Db.open("[ca1]", CA, "current=On Hold", "[ca2]", CA, "current=In Work",
				"[ca3]", CA, "current=Prepare", "to[Change Action]=cr1", "[cr1]", "type=Change Request");
		assertEquals(1, jpo.checkIfCaIsOnHold(ctx, Db.args("ca1")));
		assertEquals(0, jpo.checkIfCaIsOnHold(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkIfCaIsOnHold(ctx, Db.args("ca3")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.CaOnHold"), Db.notice("UnifiedChangeMgt.Notice.CaCrOnly")),
				ctx.getMessages());
	}

	@Test
	public void notifyOtherOwnerThatDependencyIsDemoted() throws Exception {
		// ca1 points down to ca2 (owner bob) and is pointed at by ca3 (owner carol). The second
		// argument is a state.
		Context ctx = Db.open("[ca1]", CA, "from[flowdown]=ca2", "to[flowdown]=ca3", "[ca2]", CA, "owner=bob", "[ca3]", CA, "owner=carol");
		assertEquals(0, jpo.notifyOtherOwnerThatDependencyIsDemoted(ctx, Db.args("ca1", "In Work")));
		// Both owners are mailed, the from side's owner first.
		assertEquals(asList("bob", "carol"), Db.recipients(ctx));
	}

	@Test
	public void checkDependenciesAndCoDependencies() throws Exception {
		// ca1 has a flowdown dependency ca2 (Approved) and a co-dependency ca3 (In Approval).
		Context ctx = Db.open("[ca1]", CA, "from[flowdown]=ca2", "from[codependency]=ca3", "[ca2]", CA, "current=Approved",
				"[ca3]", CA, "current=In Approval");
		// Checking for In Approval passes because both linked changes have reached at least that
		// state.
		assertEquals(0, jpo.checkDependenciesAndCoDependencies(ctx, Db.args("ca1", "In Approval")));
		// Checking for Approved fails because ca3 is still In Approval.
		assertEquals(1, jpo.checkDependenciesAndCoDependencies(ctx, Db.args("ca1", "Approved")));
	}

	@Test
	public void checkUpstreamDownstreamChangeActions() throws Exception {
		// ca1 is In Work with its upstream up1 In Approval. ca2 is In Work with up2 also In Work.
		// ca3 is in Prepare with up3 Cancelled.
		Context ctx = Db.open("[ca1]", CA, "current=In Work", "from[flowdown]=up1", "[up1]", CA, "current=In Approval",
				"[ca2]", CA, "current=In Work", "from[flowdown]=up2", "[up2]", CA, "current=In Work",
				"[ca3]", CA, "current=Prepare", "from[flowdown]=up3", "[up3]", CA, "current=Cancelled");
		// The upstream change is already past ca1's state, so it passes.
		assertEquals(0, jpo.checkUpstreamDownstreamChangeActions(ctx, Db.args("ca1")));
		assertEquals(1, jpo.checkUpstreamDownstreamChangeActions(ctx, Db.args("ca2")));
		assertEquals(1, jpo.checkUpstreamDownstreamChangeActions(ctx, Db.args("ca3")));
		String notice = Db.notice("UnifiedChangeMgt.Notice.UpstreamCAShouldBePromotedBeforeAndNotCancelled");
		// The same notice is expected once for ca2 and once for ca3.
		assertEquals(asList(notice, notice), ctx.getMessages());
	}

	@Test
	public void notificationTrigger() throws Exception {
		// One person is linked by each role: owner alice, contributor bob, reviewer carol,
		// follower dan and co-owner eve.
		Context ctx = Db.open("[ca1]", CA, "owner=alice", "from[Contributor]=bob", "from[Reviewer]=carol", "from[Follower]=dan",
				"from[Co-Owner]=eve");
		// After the change id, subject key, body key and bundle come five flags. With 1,0,1,0,1
		// the expected recipients are alice, carol and eve. So the flags are taken in the order
		// owner, contributor, reviewer, follower, co-owner.
		assertEquals(0, jpo.notificationTrigger(ctx, Db.args("ca1", "UnifiedChangeMgt.Notice.CaOnHold", "UnifiedChangeMgt.Notice.CaCrOnly",
				BUNDLE, "1", "0", "1", "0", "1")));
		assertEquals(asList("alice", "carol", "eve"), Db.recipients(ctx));
	}

	@Test
	public void ReleaseObsoleteChangeActionCheck() throws Exception {
		// The array is reused with its second entry replaced. p1 is not change controlled. p2 is
		// change controlled and proposed by ca1 (In Work). p3 is change controlled and realized by
		// ca2 (Prepare).
		String[] objects = { "[schema]", "policy_ChangeAction=", "[p1]", "[p2]", "interface[Change Control]=TRUE",
				"[p3]", "interface[Change Control]=TRUE", "[ca1]", CA, "current=In Work", "from[Proposed]=p2",
				"[ca2]", CA, "current=Prepare", "from[Realized]=p3" };
		// With an empty policy_ChangeAction setting, even p3 is expected to pass.
		assertEquals(0, jpo.ReleaseObsoleteChangeActionCheck(Db.open(objects), Db.args("p3", "Release")));
		objects[1] = "policy_ChangeAction=Change Action";
		// A second Context on the edited array, so its messages hold only the notices from the
		// three calls below.
		Context ctx = Db.open(objects);
		// p1 lacks the Change Control interface and passes.
		assertEquals(0, jpo.ReleaseObsoleteChangeActionCheck(ctx, Db.args("p1", "Release")));
		assertEquals(0, jpo.ReleaseObsoleteChangeActionCheck(ctx, Db.args("p2", "Release")));
		// Only p3, realized by a change still in Prepare, blocks the release with the generic
		// transition notice.
		assertEquals(1, jpo.ReleaseObsoleteChangeActionCheck(ctx, Db.args("p3", "Release")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.GenericECMTransitionFailure")), ctx.getMessages());
	}

	@Test
	public void isObjectImpactedByAnyChange() throws Exception {
		// p1 (named Bolt) is proposed by ca1 in Prepare. p2 is realized by ca2, which is Complete.
		// p3 is on no change.
		Context ctx = Db.open("[p1]", "name=Bolt", "[p2]", "[p3]", "[ca1]", CA, "current=Prepare", "from[Proposed]=p1",
				"[ca2]", CA, "current=Complete", "from[Realized]=p2");
		assertEquals(1, jpo.isObjectImpactedByAnyChange(ctx, Db.args("p1")));
		// A change that is already Complete does not hold its objects back from deletion.
		assertEquals(0, jpo.isObjectImpactedByAnyChange(ctx, Db.args("p2")));
		assertEquals(0, jpo.isObjectImpactedByAnyChange(ctx, Db.args("p3")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ObjectImpactedByChangeDeleteNotGranted", "Bolt")), ctx.getMessages());
	}

	@Test
	public void isCaDeletionAllowed() throws Exception {
		// ca1 is In Work. ca2 is in Prepare with a realized object. ca3 is in Prepare with nothing
		// attached.
		Context ctx = Db.open("[ca1]", CA, "current=In Work", "[ca2]", CA, "current=Prepare", "from[Realized]=p1", "[ca3]", CA, "current=Prepare");
		assertEquals(1, jpo.isCaDeletionAllowed(ctx, Db.args("ca1")));
		// Each blocked case has its own notice, in this order: after approval for ca1, then
		// realized content for ca2.
		assertEquals(1, jpo.isCaDeletionAllowed(ctx, Db.args("ca2")));
		assertEquals(0, jpo.isCaDeletionAllowed(ctx, Db.args("ca3")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ChangeDeleteAfterApproval"), Db.notice("UnifiedChangeMgt.Notice.ChangeDeleteRealized")),
				ctx.getMessages());
	}

	@Test
	public void isRealizedDeletionAllowed() throws Exception {
		// A part on no change at all is still refused with the ChangeDeleteRealized notice.
		Context ctx = Db.open("[p1]", "type=Part");
		assertEquals(1, jpo.isRealizedDeletionAllowed(ctx, Db.args("p1")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.ChangeDeleteRealized")), ctx.getMessages());
	}

	@Test
	public void removeChangeControlOnCopy() throws Exception {
		// p1 has both the Change Control interface and a Change Id. p2 has only the Change Id.
		Context ctx = Db.open("[p1]", "interface[Change Control]=TRUE", "attribute[Change Id]=ca1", "[p2]", "attribute[Change Id]=ca1");
		assertEquals(0, jpo.removeChangeControlOnCopy(ctx, Db.args("p1")));
		assertEquals(0, jpo.removeChangeControlOnCopy(ctx, Db.args("p2")));
		// Only the interface is removed. Both Change Ids keep ca1.
		assertEquals(asList("", "ca1", "ca1"), asList(ctx.get("p1", "interface[Change Control]"),
				ctx.get("p1", "attribute[Change Id]"), ctx.get("p2", "attribute[Change Id]")));
	}

	@Test
	public void checkOwnerAndBaseline() throws Exception {
		// The array's second entry switches the baseline between Leader and Contributor. lea is
		// Leader, bob Author and rita Reader.
		String[] persons = { "[schema]", "ChangeOwnerBaselineExpression=Leader", "[lea]", "attribute[Role]=Leader",
				"[bob]", "attribute[Role]=Author", "[rita]", "attribute[Role]=Reader" };
		Context ctx = Db.open(persons);
		assertEquals(0, jpo.checkOwnerAndBaseline(ctx, Db.args("lea")));
		// An Author is refused when the baseline is Leader.
		assertEquals(1, jpo.checkOwnerAndBaseline(ctx, Db.args("bob")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.OnlyLeaderCanOwnCA")), ctx.getMessages());
		persons[1] = "ChangeOwnerBaselineExpression=Contributor";
		// A new Context, so the next message list holds only the Contributor notice.
		ctx = Db.open(persons);
		assertEquals(1, jpo.checkOwnerAndBaseline(ctx, Db.args("rita")));
		assertEquals(asList(Db.notice("UnifiedChangeMgt.Notice.OnlyAtLeastContributorCanOwnCA")), ctx.getMessages());
	}

	@Test
	public void attachFormerOwnerAsFollower() throws Exception {
		// bob is a Person so he can be connected as a follower.
		Context ctx = Db.open("[ca1]", CA, "[bob]", "type=Person");
		assertEquals(0, jpo.attachFormerOwnerAsFollower(ctx, Db.args("ca1", "bob")));
		// A second call with the same person must not add a second Follower link.
		assertEquals(0, jpo.attachFormerOwnerAsFollower(ctx, Db.args("ca1", "bob")));
		// An empty former owner is accepted and adds nothing, so bob stays the only follower.
		assertEquals(0, jpo.attachFormerOwnerAsFollower(ctx, Db.args("ca1", "")));
		assertEquals("bob", ctx.get("ca1", "from[Follower]"));
	}

	@Test
	public void addReferential() throws Exception {
		Context ctx = Db.open("[ca1]", CA, "[ca2]", CA);
		// Arguments: source change, relationship name, target change. Both ends must show the
		// link.
		assertEquals(0, jpo.addReferential(ctx, Db.args("ca1", "flowdown", "ca2")));
		assertEquals(asList("ca2", "ca1"), asList(ctx.get("ca1", "from[flowdown]"), ctx.get("ca2", "to[flowdown]")));
	}

	@Test
	public void removeReferential() throws Exception {
		Context ctx = Db.open("[ca1]", CA, "from[flowdown]=ca2", "[ca2]", CA, "to[flowdown]=ca1");
		// Removing clears both ends of the link.
		assertEquals(0, jpo.removeReferential(ctx, Db.args("ca1", "flowdown", "ca2")));
		assertEquals(asList("", ""), asList(ctx.get("ca1", "from[flowdown]"), ctx.get("ca2", "to[flowdown]")));
		// Removing a link that no longer exists must throw.
		assertThrows(Exception.class, () -> jpo.removeReferential(ctx, Db.args("ca1", "flowdown", "ca2")));
	}

	@Test
	public void setObjectAsChangeControlled() throws Exception {
		Context ctx = Db.open("[p1]", "type=Part");
		assertEquals(0, jpo.setObjectAsChangeControlled(ctx, Db.args("p1")));
		// The interface is added while the Change Id stays empty.
		assertEquals(asList("TRUE", ""), asList(ctx.get("p1", "interface[Change Control]"), ctx.get("p1", "attribute[Change Id]")));
	}

	@Test
	public void unsetObjectAsChangeControlled() throws Exception {
		Context ctx = Db.open("[p1]", "interface[Change Control]=TRUE", "attribute[Change Id]=ca1");
		// Both the interface and the Change Id are cleared.
		assertEquals(0, jpo.unsetObjectAsChangeControlled(ctx, Db.args("p1")));
		assertEquals(asList("", ""), asList(ctx.get("p1", "interface[Change Control]"), ctx.get("p1", "attribute[Change Id]")));
	}

	@Test
	public void touchObjectFollowingDependencyEstablishment() throws Exception {
		Context ctx = Db.open("[ca1]", CA, "history=created");
		// The second argument is the text to record in the change's history.
		assertEquals(0, jpo.touchObjectFollowingDependencyEstablishment(ctx, Db.args("ca1", "flowdown to ca2")));
		// The entry is appended after the existing "created" with the prefix "dependency
		// management: ".
		assertEquals("created,dependency management: flowdown to ca2", ctx.get("ca1", "history"));
	}
}
