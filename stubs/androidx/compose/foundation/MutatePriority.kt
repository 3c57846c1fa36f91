// Stands for Compose foundation's MutatePriority (mutation priority levels).
package androidx.compose.foundation

enum class MutatePriority { Default, UserInput }
