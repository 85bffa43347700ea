package com.tornetra.animal_elimination.utils

/** A permission's label and description, as the system words them. */
data class PermissionItem(val name: String, val description: String)
