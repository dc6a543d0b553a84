/*
 * An immutable record of one contract for a user, fully set by its constructor.
 * ContractsByUserAdapter shows ownerName, address, contractNumber and supplierOrganizationName,
 * stores the whole object when it is selected, and uses cabinetId when deleting.
 */
package com.fenranex.Model

class ContractsByUserObj {

    constructor(cabinetId: Int, abonentOrganizationHistoryId: Int, contractNumber: String, ownerName: String, address: String, operatorOrganizationName: String, supplierOrganizationName: String) {

        this.cabinetId = cabinetId;
        this.abonentOrganizationHistoryId = abonentOrganizationHistoryId;
        this.contractNumber = contractNumber;
        this.ownerName = ownerName;
        this.address = address;
        this.operatorOrganizationName = operatorOrganizationName;
        this.supplierOrganizationName = supplierOrganizationName;
    }

    val cabinetId: Int
    val abonentOrganizationHistoryId: Int
    val contractNumber: String
    val ownerName: String
    val address: String
    val operatorOrganizationName: String
    val supplierOrganizationName: String
}
