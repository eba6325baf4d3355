#!/bin/sh
# Stand-in for the Waldmeister prover, which no registry serves: Debian's eprover proves the
# problem (the last argument), and the result is printed as Waldmeister.java reads it.
for arg; do problem=$arg; done
. "$(dirname "$0")/eprove"
prove "$problem"
case $result in
  proof) echo "Waldmeister states: Goal proved." ;;
  model) echo "Waldmeister states: System completed." ;;
  *) echo "Waldmeister states: $status" ;;
esac
