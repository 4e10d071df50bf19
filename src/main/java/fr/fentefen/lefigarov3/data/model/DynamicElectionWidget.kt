package fr.fentefen.lefigarov3.data.model

/**
 * Response of the dynamic election widget URL; no field of it is read yet.
 */
class DynamicElectionWidget
