package com.tornetra.animal_elimination.utils

/** A permission group's label and description, as the system words them. */
data class PermissionGroup(val name: String, val description: String)
