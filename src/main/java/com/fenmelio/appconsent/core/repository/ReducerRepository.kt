/*
 * Derives each new consent State from the previous one, with one function per user action: merging
 * a fresh notice, setting everything at once, or changing a single consentable, stack or vendor.
 * Inputs are never modified; results are built with copy. Every public function except
 * setVendorStatus ends in refresh, which recomputes stack statuses from their member consentables,
 * so stacks match after any consentable change.
 */
package com.fenmelio.appconsent.core.repository

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.api.proto.ConsentableType
import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import com.fenmelio.appconsent.core.model.reducer.ConsentableReducer
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.model.reducer.VendorReducer

/**
 * The reducers: each action gives a new State from the old one. Special purposes and features are
 * not a choice, so they are always ALLOWED; stack and vendor statuses follow their consentables.
 */
class ReducerRepository {

    private val pending = ConsentStatus.PENDING.value
    private val allowed = ConsentStatus.ALLOWED.value
    private val disallowed = ConsentStatus.DISALLOWED.value

    /**
     * Only purposes and special features take a user choice; merge fixes other types at ALLOWED,
     * and setAll and setConsentableStatus skip them.
     */
    private fun ConsentableReducer.isChoice() =
        type == ConsentableType.PURPOSE.value || type == ConsentableType.SPECIAL_FEATURE.value

    /**
     * The notice from the hello reply, with the user's statuses kept for the ids already known.
     */
    fun merge(state: State, reply: HelloReply): State {
        // Previous statuses by id, so choices survive a new hello reply; ids the reply no longer
        // has are dropped.
        val old = state.consents.consentables.associateBy { it.id }
        val oldVendors = state.consents.vendors.associateBy { it.id }
        val consentables = reply.consents.consentables.map { c ->
            val known = old[c.id]
            // A non-choice is forced to ALLOWED whatever was stored, a known choice keeps both
            // user statuses, and a new one starts PENDING.
            when {
                !c.isChoice() -> c.copy(status = allowed, legintStatus = allowed)
                known != null -> c.copy(status = known.status, legintStatus = known.legintStatus)
                else -> c.copy(status = pending, legintStatus = pending)
            }
        }
        // Vendors have no type check: known ids keep their statuses and new ones start PENDING.
        val vendors = reply.consents.vendors.map { v ->
            oldVendors[v.id]?.let { v.copy(status = it.status, legintStatus = it.legintStatus) }
                ?: v.copy(status = pending, legintStatus = pending)
        }
        // Stacks come from the reply and get their statuses from refresh; consentString is carried
        // over.
        return refresh(State(state.consentString, reply.consents.copy(consentables = consentables, vendors = vendors)))
    }

    fun acceptAll(state: State): State = setAll(state, allowed)

    fun refuseAll(state: State): State = setAll(state, disallowed)

    /**
     * Every choice back to PENDING, as for a new user.
     */
    fun reset(state: State): State = setAll(state, pending).copy(consentString = null)

    private fun setAll(state: State, status: Int): State = refresh(
        state.copy(
            consents = state.consents.copy(
                consentables = state.consents.consentables.map {
                    // Vendors get the same status directly, without going through vendorFollows.
                    if (it.isChoice()) it.copy(status = status, legintStatus = status) else it
                },
                vendors = state.consents.vendors.map { it.copy(status = status, legintStatus = status) }
            )
        )
    )

    fun setConsentableStatus(state: State, ids: List<Int>, status: ConsentStatus, isLegInt: Boolean): State = refresh(
        state.copy(
            consents = state.consents.copy(
                consentables = state.consents.consentables.map {
                    when {
                        // isLegInt selects which single status changes; ids outside the list and
                        // non-choices pass through unchanged.
                        it.id !in ids || !it.isChoice() -> it
                        isLegInt -> it.copy(legintStatus = status.value)
                        else -> it.copy(status = status.value)
                    }
                },
                vendors = state.consents.vendors.map { vendor ->
                    val linked = if (isLegInt) vendor.legintConsentables else vendor.consentables
                    // Only vendors linked to a changed id are recomputed: a vendor asking for 1
                    // and 2 is untouched when only 3 changes.
                    if (linked.none { it in ids }) vendor else vendorFollows(vendor, state, ids, status, isLegInt)
                }
            )
        )
    )

    /**
     * An unknown stack id or null stacks yields an empty id list, so nothing changes except the
     * refresh.
     */
    fun setStackStatus(state: State, id: Int, status: ConsentStatus, isLegInt: Boolean): State =
        setConsentableStatus(state, state.consents.stacks?.firstOrNull { it.id == id }?.consentables ?: listOf(), status, isLegInt)

    /**
     * Sets one vendor alone; a later setConsentableStatus on a linked id recomputes that vendor
     * and overwrites this value.
     */
    fun setVendorStatus(state: State, id: Int, status: ConsentStatus, isLegInt: Boolean): State = state.copy(
        consents = state.consents.copy(
            vendors = state.consents.vendors.map {
                when {
                    it.id != id -> it
                    isLegInt -> it.copy(legintStatus = status.value)
                    else -> it.copy(status = status.value)
                }
            }
        )
    )

    /**
     * A vendor is allowed when every consentable it asks for is allowed.
     */
    private fun vendorFollows(vendor: VendorReducer, state: State, ids: List<Int>, status: ConsentStatus, isLegInt: Boolean): VendorReducer {
        val linked = if (isLegInt) vendor.legintConsentables else vendor.consentables
        // The state is still the old one, so the new status is substituted for the changed ids.
        // For example, if a vendor asks for 1 and 2, 1 is ALLOWED and 2 is set DISALLOWED, then
        // [ALLOWED, DISALLOWED] aggregates to MIXED, which is stored as DISALLOWED.
        val statuses = state.consents.consentables.filter { it.id in linked }
            .map { if (it.id in ids) status.value else if (isLegInt) it.legintStatus else it.status }
        val value = aggregate(statuses).let { if (it == ConsentStatus.MIXED.value) disallowed else it }
        return if (isLegInt) vendor.copy(legintStatus = value) else vendor.copy(status = value)
    }

    /**
     * PENDING wins; otherwise a uniform list gives its own status and anything else gives MIXED.
     * An empty list gives ALLOWED, because all holds on no elements.
     */
    private fun aggregate(statuses: List<Int>): Int = when {
        statuses.any { it == pending } -> pending
        statuses.all { it == allowed } -> allowed
        statuses.all { it == disallowed } -> disallowed
        else -> ConsentStatus.MIXED.value
    }

    /**
     * Stack statuses from their consentables.
     */
    private fun refresh(state: State): State {
        val byId = state.consents.consentables.associateBy { it.id }
        return state.copy(
            consents = state.consents.copy(
                stacks = state.consents.stacks?.map { stack ->
                    val members = stack.consentables.mapNotNull { byId[it] }
                    // Member ids with no matching consentable are skipped; null stacks stay null.
                    stack.copy(status = aggregate(members.map { it.status }), legintStatus = aggregate(members.map { it.legintStatus }))
                }
            )
        )
    }
}
