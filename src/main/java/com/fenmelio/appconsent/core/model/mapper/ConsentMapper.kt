/*
 * Turns an optional reducer state into a Consent. Consentables and vendors come from the injected
 * mappers, and the same state, possibly null, is passed to both. Stacks are rebuilt from the
 * state's stack reducers in two steps: isInStack keeps only the consentables whose id appears in
 * at least one stack, then mapStacks assigns them to each stack.
 */
package com.fenmelio.appconsent.core.model.mapper

import com.fenmelio.appconsent.core.model.Consent
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.Stack
import com.fenmelio.appconsent.core.model.reducer.StackReducer
import com.fenmelio.appconsent.core.model.reducer.State

/**
 * mapping [State] to [Consent].
 *
 * @param mConsentableMapper consentable mapper
 * @param mVendorMapper vendor mapper
 */
internal class ConsentMapper(
    private val mConsentableMapper: ConsentableMapper,
    private val mVendorMapper: VendorMapper
) : Mapper<State?, Consent> {

    /**
     * This merges every stack's id list and tests this consentable's id against the result. reduce
     * throws on an empty list, so stacks must be non-empty, which mapFrom checks first. The merged
     * list is rebuilt for each consentable tested.
     */
    private fun Consentable.isInStack(stacks: List<StackReducer>): Boolean {
        return stacks
            .map { it.consentables }
            .reduce { acc, ids -> acc + ids }
            .any { id -> id == this.id }
    }

    private fun mapStacks(
        stacks: List<StackReducer>,
        consentables: List<Consentable>
    ): List<Stack> {
        // This yields one Stack per reducer, in reducer order. A consentable listed in two stacks
        // appears in both. Stack ids with no matching consentable are dropped. Each stack's
        // consentables keep the order of the input list, not the stack's id order.
        return stacks.map { stack ->
            Stack(
                id = stack.id,
                name = stack.name.values,
                description = stack.description.values,
                consentables = consentables.filter { stack.consentables.contains(it.id) },
                status = ConsentStatus.getConsentStatus(stack.status),
                legint = ConsentStatus.getConsentStatus(stack.legintStatus),
            )
        }
    }

    override fun mapFrom(from: State?) =
        mConsentableMapper.mapFrom(from).let { consentables ->
            val stacks = from?.consents?.stacks
            // consentables always carries every consentable, stacked or not. A null state or no
            // stacks gives an empty stacks list.
            Consent(
                consentables = consentables,
                stacks = if (stacks.isNullOrEmpty())
                    emptyList()
                else
                    consentables
                        .filter { consent -> consent.isInStack(stacks) }
                        .let { flatConsentables ->
                            mapStacks(stacks, flatConsentables)
                        },
                vendors = mVendorMapper.mapFrom(from)
            )
        }
}
